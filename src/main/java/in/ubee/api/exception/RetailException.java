package in.ubee.api.exception;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ApiErrorHandler;

/**
 * A retail request (list, details, stores, images) was refused by the server.
 */
public class RetailException extends AdRequestException {

    /**
     * Claims error replies under the retails path, except the retail map ones; 401/403 are left to
     * the generic handler.
     */
    public static final ApiErrorHandler ERROR_HANDLER = new ApiErrorHandler() {
        @Override
        public AdRequestException handle(String url, int status, byte[] body) {
            // Only 4xx and 5xx replies are claimed. Map URLs are excluded so RetailMapException
            // handles them; the two checks must stay in step.
            if (status < 400 || status == 401 || status == 403 || !url.startsWith(ApiEndpoints.retailsUrl())
                    || RetailMapException.isRetailMapUrl(url)) {
                return null;
            }
            // A 404 gets its own message; every other status keeps its code in the message.
            return new RetailException(status == 404 ? "Retail not found" : "Retail request failed with HTTP " + status);
        }
    };

    public RetailException(String message) {
        super(message);
    }
}

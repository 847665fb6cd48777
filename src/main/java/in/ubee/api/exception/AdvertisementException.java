package in.ubee.api.exception;

import org.json.JSONObject;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ApiErrorHandler;
import in.ubee.private_.JsonParser;

/**
 * An ad could not be had or used. When the server refused the request, its JSON reply (which may
 * carry a "config") is kept as the extras.
 */
public class AdvertisementException extends AdRequestException {

    /**
     * Maps error replies of the ad endpoints: 204 and 404 mean no fill, 400 an invalid request, and
     * any other error (except 401/403, left to the generic handler) an AdvertisementException.
     */
    public static final ApiErrorHandler ERROR_HANDLER = new ApiErrorHandler() {
        @Override
        public AdRequestException handle(String url, int status, byte[] body) {
            // Only error replies for ad URLs are claimed. A 2xx reply is not an error, except 204,
            // an empty reply that means no fill. Returning null leaves the reply to the other
            // handlers.
            if (!url.startsWith(ApiEndpoints.adEndpoint().getUrl()) || status == 401 || status == 403
                    || (status >= 200 && status < 300 && status != 204)) {
                return null;
            }
            String message = "Advertisement request failed with HTTP " + status;
            JSONObject extras = JsonParser.parser.parseOrNull(body);
            // This check must come before the 400 one, because 204 and 404 keep the reply body as
            // extras.
            if (status == 204 || status == 404) {
                return new AdvertisementsUnavailableException("No advertisement available", extras);
            }
            // A 400 reply keeps no extras. Any other status reaching this point, including 5xx,
            // gives an AdvertisementException with the body as extras.
            return status == 400 ? new AdvertisementRequestException(message) : new AdvertisementException(message, extras);
        }
    };

    private final JSONObject extras;

    public AdvertisementException(String message, Throwable cause) {
        super(message, cause);
        // Failures raised locally have no server reply, so getExtras returns null.
        this.extras = null;
    }

    public AdvertisementException(String message, JSONObject extras) {
        super(message);
        this.extras = extras;
    }

    public JSONObject getExtras() {
        return extras;
    }
}

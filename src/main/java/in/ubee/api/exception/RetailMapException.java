package in.ubee.api.exception;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ApiErrorHandler;

/**
 * A retail map request (map list or map document) was refused by the server.
 */
public class RetailMapException extends AdRequestException {

    public static final ApiErrorHandler ERROR_HANDLER = new ApiErrorHandler() {
        @Override
        public AdRequestException handle(String url, int status, byte[] body) {
            // This condition mirrors the RetailException handler, so a retail map error is never
            // claimed by both handlers.
            if (status < 400 || status == 401 || status == 403 || !isRetailMapUrl(url)) {
                return null;
            }
            return new RetailMapException(status == 404 ? "Retail map not found" : "Retail map request failed with HTTP " + status);
        }
    };

    public RetailMapException(String message) {
        super(message);
    }

    static boolean isRetailMapUrl(String url) {
        String retails = ApiEndpoints.retailsUrl() + "/";
        // The search for "/maps" starts after "/retails/", so the retails list URL never matches.
        // Because ids are encoded, an id cannot fake the segment, e.g. ".../retails/42/maps/7"
        // matches and ".../retails/a%2Fmaps" does not.
        return url.startsWith(retails) && url.indexOf("/maps", retails.length()) >= 0;
    }
}

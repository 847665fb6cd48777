package in.ubee.api.exception;

import org.json.JSONObject;

/**
 * The server had no ad to serve (no fill).
 */
public class AdvertisementsUnavailableException extends AdvertisementException {

    /**
     * The extras may hold the body of the 204 or 404 reply.
     */
    public AdvertisementsUnavailableException(String message, JSONObject extras) {
        super(message, extras);
    }
}

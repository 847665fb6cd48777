package in.ubee.api.exception;

import in.ubee.private_.AdRequestException;

/**
 * The ad request itself is invalid (bad arguments or a view that cannot show the ad type).
 */
public class AdvertisementRequestException extends AdRequestException {

    /**
     * Created by the ad error handler for HTTP 400; no reply body is kept.
     */
    public AdvertisementRequestException(String message) {
        super(message);
    }

    public AdvertisementRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}

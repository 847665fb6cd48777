package in.ubee.api.exception;

import in.ubee.private_.AdRequestException;

/**
 * Failure reported to applications by the public API.
 */
public class UbeeAPIException extends AdRequestException {

    /**
     * For failures that have no underlying exception to keep as the cause.
     */
    public UbeeAPIException(String message) {
        super(message);
    }

    public UbeeAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}

package in.ubee.api.exception;

import in.ubee.private_.AdRequestException;

/**
 * Always carries the underlying cause, because there is no message-only constructor.
 */
public class GeofenceException extends AdRequestException {

    public GeofenceException(String message, Throwable cause) {
        super(message, cause);
    }
}

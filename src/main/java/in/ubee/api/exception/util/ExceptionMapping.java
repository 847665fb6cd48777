package in.ubee.api.exception.util;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.SdkLog;

/**
 * Turns any failure inside the SDK into the exception type the public API reports, and logs it.
 */
public final class ExceptionMapping {

    private ExceptionMapping() {
    }

    public static UbeeAPIException parseException(Throwable error) {
        // Every error is logged, including ones already of the public type.
        SdkLog.warn(AdRequestException.getFormattedMessage(error));
        if (error instanceof UbeeAPIException) {
            // The same instance is returned, not wrapped, so its message and cause stay unchanged.
            return (UbeeAPIException) error;
        }
        // The original error is kept as the cause.
        return new UbeeAPIException(AdRequestException.getFormattedMessage(error), error);
    }
}

package in.ubee.api.exception;

/**
 * The running Android version is older than the SDK supports.
 */
public class InvalidAndroidSDKVersion extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it where the version check throws it.
     */
    public InvalidAndroidSDKVersion(String message) {
        super(message);
    }
}

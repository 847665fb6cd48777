package in.ubee.api.ads;

/**
 * Why an ad could not be loaded or shown.
 */
public enum AdError {
    /** The request or the ad view is invalid, or the ad was used in the wrong state. */
    REQUEST_INVALID,
    /** The Android version is not supported by the SDK. */
    INVALID_SDK_VERSION,
    INTERNAL_ERROR,
    TIMEOUT,
    NETWORK_NOT_AVAILABLE,
    /** No ad is available for this request. */
    NO_FILL,
    /** The ads key was refused. */
    UNAUTHORIZED
}

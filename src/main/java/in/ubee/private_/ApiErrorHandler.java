package in.ubee.private_;

/**
 * Turns an HTTP reply that is not a plain success into a typed failure. A handler returns null for
 * replies it does not claim; {@link ErrorHandlerRegistry} then asks the next one and finally
 * {@link #DEFAULT}.
 */
public interface ApiErrorHandler {

    /**
     * Generic mapping: 401/403 refused credentials, 408/504 timeout, any other status from 300 on a
     * plain request failure. Other replies (2xx, including 204) are not errors here.
     */
    ApiErrorHandler DEFAULT = new ApiErrorHandler() {
        @Override
        public AdRequestException handle(String url, int status, byte[] body) {
            // Checked before the generic 300-and-up branch, so these never fall through to it; 1xx
            // and 2xx give null, and the body is not read.
            if (status == 401 || status == 403) {
                return new LocateFailure("Request unauthorized (HTTP " + status + "): check the SDK keys");
            } else if (status == 408 || status == 504) {
                return new RequestTimeoutException("Request timed out (HTTP " + status + ")", null);
            } else if (status >= 300) {
                return new AdRequestException("Request failed with HTTP " + status + ": " + url);
            }
            return null;
        }
    };

    AdRequestException handle(String url, int status, byte[] body);
}

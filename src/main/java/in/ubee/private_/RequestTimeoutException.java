package in.ubee.private_;

/**
 * The server did not answer within the request timeout.
 */
public class RequestTimeoutException extends AdRequestException {

    /**
     * Being an AdRequestException, it reaches onError unchanged.
     */
    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}

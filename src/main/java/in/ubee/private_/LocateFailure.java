package in.ubee.private_;

/**
 * The caller is not allowed to make the request: missing or refused credentials, or no
 * connection for them to be used on.
 */
public class LocateFailure extends AdRequestException {

    /**
     * Also the base of NetworkUnavailableException, so catching this covers the offline case too.
     */
    public LocateFailure(String message) {
        super(message);
    }
}

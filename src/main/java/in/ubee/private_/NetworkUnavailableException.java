package in.ubee.private_;

/**
 * The device has no usable network connection.
 */
public class NetworkUnavailableException extends LocateFailure {

    /**
     * A LocateFailure, so handlers for that class also catch the offline case.
     */
    public NetworkUnavailableException(String message) {
        super(message);
    }
}

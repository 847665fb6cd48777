package in.ubee.private_;

/**
 * An unexpected failure inside the SDK (a bug or a broken setup), as opposed to a refused or failed
 * request; callers report these.
 */
public class AdConfigException extends AdRequestException {

    public AdConfigException(Throwable cause) {
        // The message lists the whole cause chain, as getFormattedMessage writes it.
        super(getFormattedMessage(cause), cause);
    }
}

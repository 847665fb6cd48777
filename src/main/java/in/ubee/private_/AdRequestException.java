package in.ubee.private_;

/**
 * Base of every failure delivered to an {@link AdCallback}.
 */
public class AdRequestException extends Exception {

    public AdRequestException() {
        super();
    }

    public AdRequestException(String message) {
        super(message);
    }

    public AdRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * "SimpleClassName: message", followed by the causes in the same form.
     */
    public static String getFormattedMessage(Throwable error) {
        if (error == null) {
            // A null error gives the text "null" instead of throwing.
            return "null";
        }
        StringBuilder text = new StringBuilder();
        // A throwable that is its own cause ends the loop instead of repeating forever.
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (text.length() > 0) {
                text.append(" Caused by: ");
            }
            // A missing message appears as "null", e.g. "IOException: null Caused by: ...".
            text.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return text.toString();
    }
}

package in.ubee.models.exceptions;

/**
 * Thrown when JSON cannot be mapped to a model, or a model to JSON.
 */
public class InvalidMappingException extends Exception {

    public InvalidMappingException(String message) {
        super(message);
    }

    /**
     * Keeps the JSON or reflection exception as the cause.
     */
    public InvalidMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}

package gateway.question;

/**
 * Raised when a question cannot be built from its fields: an unknown field, a value the field
 * does not accept, or a failure while loading the question's record.
 */
public class InitException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitException(String message) {
        super(message);
    }

    public InitException(Throwable cause) {
        super(cause);
    }

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }
}

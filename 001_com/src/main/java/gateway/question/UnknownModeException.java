package gateway.question;

/**
 * Raised when a question record names no mode, so no question type can be chosen for it.
 */
public class UnknownModeException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownModeException(String mode) {
        super("Unknown question mode: " + mode);
    }
}

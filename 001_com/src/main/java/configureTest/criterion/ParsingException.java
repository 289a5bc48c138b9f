package configureTest.criterion;

/**
 * Raised when an advanced-policy criterion submitted by the editor cannot be read.
 */
public class ParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParsingException(String message) {
        super(message);
    }
}

package gateway.question.random;

/**
 * Raised when a question's algorithm cannot be run, or when a text or value cannot be randomized
 * with the variables of a version.
 */
public class RandomizationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RandomizationException(String message) {
        super(message);
    }

    public RandomizationException(String message, Throwable cause) {
        super(message, cause);
    }
}

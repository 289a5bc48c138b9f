package stubs.engine;

/**
 * Stand-in for the outside math engine (Maple), which cannot be had here: an error the stand-in
 * engine reports. The message is the line the engine prints, "Error, ..." for an engine error
 * and "on line 1, syntax error, ..." for a syntax error.
 */
public class EngineException extends Exception {

    private static final long serialVersionUID = 1L;

    private final boolean syntaxError;

    public EngineException(String message, boolean syntaxError) {
        super(message);
        this.syntaxError = syntaxError;
    }

    /**
     * @return true for a syntax error, false for an error while computing
     */
    public boolean isSyntaxError() {
        return syntaxError;
    }
}

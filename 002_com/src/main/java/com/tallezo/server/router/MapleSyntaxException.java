package com.tallezo.server.router;

/**
 * Thrown when the math engine reports a syntax error in a command it was sent. The message is
 * the engine's error line.
 */
public class MapleSyntaxException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapleSyntaxException(String message) {
        super(message);
    }
}

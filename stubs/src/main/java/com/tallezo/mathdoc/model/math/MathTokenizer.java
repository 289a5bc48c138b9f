package com.tallezo.mathdoc.model.math;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class MathTokenizer {

    private static final StringBuffer IDENTIFIER_CHARACTERS = new StringBuffer();

    private MathTokenizer() {
    }

    /** Lets the character be part of identifiers. */
    public static void registerIdentifierCharacter(char c) {
        synchronized (IDENTIFIER_CHARACTERS) {
            if (IDENTIFIER_CHARACTERS.indexOf(String.valueOf(c)) < 0) {
                IDENTIFIER_CHARACTERS.append(c);
            }
        }
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Greek.
 */
public class MacGreekEncoder extends AbstractStringEncoder {

    public MacGreekEncoder() {
        super("x-MacGreek");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Romanian.
 */
public class MacRomanianEncoder extends AbstractStringEncoder {

    public MacRomanianEncoder() {
        super("x-MacRomania");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Turkish.
 */
public class MacTurkishEncoder extends AbstractStringEncoder {

    public MacTurkishEncoder() {
        super("x-MacTurkish");
    }
}

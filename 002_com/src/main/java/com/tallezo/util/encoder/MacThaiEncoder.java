package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Thai.
 */
public class MacThaiEncoder extends AbstractStringEncoder {

    public MacThaiEncoder() {
        super("x-MacThai");
    }
}

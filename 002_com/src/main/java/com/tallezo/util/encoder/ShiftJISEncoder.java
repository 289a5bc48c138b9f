package com.tallezo.util.encoder;

/**
 * Encodes text in Shift_JIS (Japanese).
 */
public class ShiftJISEncoder extends AbstractStringEncoder {

    public ShiftJISEncoder() {
        super("Shift_JIS");
    }
}

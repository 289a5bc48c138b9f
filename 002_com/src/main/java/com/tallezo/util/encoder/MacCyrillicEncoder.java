package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Cyrillic.
 */
public class MacCyrillicEncoder extends AbstractStringEncoder {

    public MacCyrillicEncoder() {
        super("x-MacCyrillic");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Roman.
 */
public class MacRomanEncoder extends AbstractStringEncoder {

    public MacRomanEncoder() {
        super("x-MacRoman");
    }
}

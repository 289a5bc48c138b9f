package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Croatian.
 */
public class MacCroatianEncoder extends AbstractStringEncoder {

    public MacCroatianEncoder() {
        super("x-MacCroatian");
    }
}

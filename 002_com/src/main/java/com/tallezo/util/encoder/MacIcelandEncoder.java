package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Icelandic.
 */
public class MacIcelandEncoder extends AbstractStringEncoder {

    public MacIcelandEncoder() {
        super("x-MacIceland");
    }
}

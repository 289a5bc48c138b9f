package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Traditional Chinese code page (950).
 */
public class Cp950Encoder extends AbstractStringEncoder {

    public Cp950Encoder() {
        super("x-windows-950");
    }
}

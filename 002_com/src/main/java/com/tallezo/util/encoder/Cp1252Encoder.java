package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Western European code page (windows-1252).
 */
public class Cp1252Encoder extends AbstractStringEncoder {

    public Cp1252Encoder() {
        super("windows-1252");
    }
}

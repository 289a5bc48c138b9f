package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Arabic code page (windows-1256).
 */
public class Cp1256Encoder extends AbstractStringEncoder {

    public Cp1256Encoder() {
        super("windows-1256");
    }
}

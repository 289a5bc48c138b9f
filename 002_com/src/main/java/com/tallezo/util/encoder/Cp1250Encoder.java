package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Central European code page (windows-1250).
 */
public class Cp1250Encoder extends AbstractStringEncoder {

    public Cp1250Encoder() {
        super("windows-1250");
    }
}

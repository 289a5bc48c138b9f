package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Baltic code page (windows-1257).
 */
public class Cp1257Encoder extends AbstractStringEncoder {

    public Cp1257Encoder() {
        super("windows-1257");
    }
}

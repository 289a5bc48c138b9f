package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Turkish code page (windows-1254).
 */
public class Cp1254Encoder extends AbstractStringEncoder {

    public Cp1254Encoder() {
        super("windows-1254");
    }
}

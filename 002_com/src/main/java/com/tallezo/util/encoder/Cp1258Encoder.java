package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Vietnamese code page (windows-1258).
 */
public class Cp1258Encoder extends AbstractStringEncoder {

    public Cp1258Encoder() {
        super("windows-1258");
    }
}

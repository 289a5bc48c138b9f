package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Simplified Chinese code page (936, GBK).
 */
public class Cp936Encoder extends AbstractStringEncoder {

    public Cp936Encoder() {
        super("GBK");
    }
}

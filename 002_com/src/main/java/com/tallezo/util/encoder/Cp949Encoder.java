package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Korean code page (949).
 */
public class Cp949Encoder extends AbstractStringEncoder {

    public Cp949Encoder() {
        super("x-windows-949");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Thai code page (windows-874).
 */
public class Cp874Encoder extends AbstractStringEncoder {

    public Cp874Encoder() {
        super("x-windows-874");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Greek code page (windows-1253).
 */
public class Cp1253Encoder extends AbstractStringEncoder {

    public Cp1253Encoder() {
        super("windows-1253");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in the Windows Cyrillic code page (windows-1251).
 */
public class Cp1251Encoder extends AbstractStringEncoder {

    public Cp1251Encoder() {
        super("windows-1251");
    }
}

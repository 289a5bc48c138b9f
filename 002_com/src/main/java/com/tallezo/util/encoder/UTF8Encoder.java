package com.tallezo.util.encoder;

/**
 * Encodes text in UTF-8.
 */
public class UTF8Encoder extends AbstractStringEncoder {

    public UTF8Encoder() {
        super("UTF-8");
    }
}

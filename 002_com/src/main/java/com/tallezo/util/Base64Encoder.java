package com.tallezo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for text: the text's UTF-8 bytes are encoded, and decoding gives the text back.
 */
public final class Base64Encoder {

    /**
     * Appends the Base64 form of the text to buf.
     */
    public static void encode(String text, StringBuffer buf) {
        buf.append(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the text whose Base64 form is given; line breaks in it are ignored
     * @throws IllegalArgumentException if it is not Base64
     */
    public static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private Base64Encoder() {
    }
}

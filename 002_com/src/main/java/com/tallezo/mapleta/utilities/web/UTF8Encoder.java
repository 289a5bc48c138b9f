package com.tallezo.mapleta.utilities.web;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding of text over its UTF-8 bytes, as in URLs: letters, digits and - _ . ~ stay as
 * they are, every other byte becomes %XX.
 */
public final class UTF8Encoder {

    private static final String UNRESERVED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";

    private UTF8Encoder() {
    }

    /**
     * Encodes the text; null stays null.
     *
     * @param spaceAsPlus whether a blank becomes + (as in form data) rather than %20
     */
    public static String escape(String text, boolean spaceAsPlus) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : utf8(text)) {
            int c = b & 0xff;
            if (c < 0x80 && UNRESERVED.indexOf(c) >= 0) {
                sb.append((char) c);
            } else if (c == ' ' && spaceAsPlus) {
                sb.append('+');
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the %XX escapes of the text as UTF-8; anything else is kept. Null stays null.
     *
     * @param plusAsSpace whether a + stands for a blank (as in form data)
     */
    public static String unescape(String text, boolean plusAsSpace) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                byte[] raw = utf8(c == '+' && plusAsSpace ? " " : new String(Character.toChars(c)));
                bytes.write(raw, 0, raw.length);
                i += Character.charCount(c);
            }
        }
        try {
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.tallezo.util.encoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text from Unicode into one character set. Each subclass names its set; the work is
 * done by the JDK's Charset.
 */
public abstract class AbstractStringEncoder {

    final Charset charset;

    /**
     * @param charsetName the JDK name of the character set
     */
    protected AbstractStringEncoder(String charsetName) {
        this(Charset.forName(charsetName));
    }

    /**
     * For a set the JDK may lack: uses charsetName if the JDK has it, otherwise the nearest set
     * fallbackName.
     */
    protected AbstractStringEncoder(String charsetName, String fallbackName) {
        this(Charset.forName(Charset.isSupported(charsetName) ? charsetName : fallbackName));
    }

    AbstractStringEncoder(Charset charset) {
        this.charset = charset;
    }

    /**
     * Encodes the text. The result holds one char per encoded byte (values 0 to 255), ready to be
     * written by a Latin-1 writer or stream; characters the set lacks become '?'.
     */
    public String fromUnicode(String text) {
        if (text == null) {
            return null;
        }
        return new String(text.getBytes(charset), StandardCharsets.ISO_8859_1);
    }
}

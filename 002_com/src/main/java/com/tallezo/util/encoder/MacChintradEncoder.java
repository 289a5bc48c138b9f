package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Traditional Chinese; where the JDK lacks that set, in the nearest one, Big5.
 */
public class MacChintradEncoder extends AbstractStringEncoder {

    public MacChintradEncoder() {
        super("x-MacChineseTrad", "Big5");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Simplified Chinese; where the JDK lacks that set, in the nearest one, GB2312.
 */
public class MacChinsimpEncoder extends AbstractStringEncoder {

    public MacChinsimpEncoder() {
        super("x-MacChineseSimp", "GB2312");
    }
}

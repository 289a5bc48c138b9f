package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Japanese; where the JDK lacks that set, in the nearest one, Shift_JIS.
 */
public class MacJapaneseEncoder extends AbstractStringEncoder {

    public MacJapaneseEncoder() {
        super("x-MacJapanese", "Shift_JIS");
    }
}

package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Korean; where the JDK lacks that set, in the nearest one, EUC-KR.
 */
public class MacKoreanEncoder extends AbstractStringEncoder {

    public MacKoreanEncoder() {
        super("x-MacKorean", "EUC-KR");
    }
}

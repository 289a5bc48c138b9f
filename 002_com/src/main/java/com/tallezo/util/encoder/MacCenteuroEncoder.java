package com.tallezo.util.encoder;

/**
 * Encodes text in Mac Central European.
 */
public class MacCenteuroEncoder extends AbstractStringEncoder {

    public MacCenteuroEncoder() {
        super("x-MacCentralEurope");
    }
}

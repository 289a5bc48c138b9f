package com.tallezo.maplenet.client;

/**
 * The remote engine found a syntax error in a statement it was sent.
 */
public class MapleStatementException extends MapleException {

    private static final long serialVersionUID = 1L;

    public MapleStatementException(String message) {
        super(message);
    }
}

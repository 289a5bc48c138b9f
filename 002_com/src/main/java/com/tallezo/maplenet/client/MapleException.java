package com.tallezo.maplenet.client;

/**
 * A failure of the remote engine: it cannot be reached, refuses the account, or reports an error
 * while computing.
 */
public class MapleException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapleException(String message) {
        super(message);
    }

    public MapleException(String message, Throwable cause) {
        super(message, cause);
    }
}

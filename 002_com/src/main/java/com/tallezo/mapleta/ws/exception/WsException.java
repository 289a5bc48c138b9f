package com.tallezo.mapleta.ws.exception;

/**
 * A web services request or call that cannot be served; the message is shown to the partner.
 */
public class WsException extends Exception {

    private static final long serialVersionUID = 1L;

    public WsException(String message) {
        super(message);
    }
}

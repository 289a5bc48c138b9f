package com.tallezo.mapleta.ws.outbound.element;

/**
 * Outcome of a grade push as the receiver reports it: code 0 is success, 1 an error (the message
 * says which) and 100 nothing to transfer.
 */
public class OutboundStatusElement {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

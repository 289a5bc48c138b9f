package com.tallezo.mapleta.ws.inbound.element;

/**
 * Outcome of an inbound request: code 0 is success, 1 an error (the message says which) and 100
 * an empty answer, which is no error.
 */
public class InboundStatusElement {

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

package com.tallezo.mapleta.ws.base.request;

/**
 * Base of every XML request exchanged with a web services partner. The request is signed: the
 * signature is Base64(MD5(timestamp + WS_PASSWORD)), with the timestamp in milliseconds since the
 * epoch, and WsUtils.checkRequest accepts it for WSProperties.WS_REQUEST_TIMEOUT seconds either
 * side of its timestamp.
 */
public class Request {

    private Long timestamp;
    private String signature;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String toString() {
        return getClass().getSimpleName() + "[timestamp=" + timestamp + "]";
    }
}

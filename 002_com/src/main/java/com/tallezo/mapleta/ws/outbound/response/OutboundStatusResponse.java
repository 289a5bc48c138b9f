package com.tallezo.mapleta.ws.outbound.response;

import com.tallezo.mapleta.ws.outbound.element.OutboundStatusElement;

/**
 * The receiver's answer to a grade push; a new one holds a status of code 0.
 */
public class OutboundStatusResponse {

    private OutboundStatusElement status = new OutboundStatusElement();

    public OutboundStatusElement getStatus() {
        return status;
    }
}

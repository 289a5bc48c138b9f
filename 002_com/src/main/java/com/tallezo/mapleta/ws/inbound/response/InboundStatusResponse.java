package com.tallezo.mapleta.ws.inbound.response;

import com.tallezo.mapleta.ws.inbound.element.InboundStatusElement;

/**
 * Answer that carries only a status, as WsUtils.reportError and reportEmpty send it.
 */
public class InboundStatusResponse {

    private InboundStatusElement status;

    public InboundStatusElement getStatus() {
        return status;
    }

    public void setStatus(InboundStatusElement status) {
        this.status = status;
    }
}

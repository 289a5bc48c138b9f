/*
 * Pairs the inherited status with the list of ClassElements sent back; the list stays null until
 * setList is called.
 */
package com.tallezo.mapleta.ws.inbound.response;

import com.tallezo.mapleta.ws.inbound.element.ClassElement;
import com.tallezo.mapleta.ws.inbound.element.InboundStatusElement;

import java.util.List;

/**
 * The class list; its status is code 0 (success).
 */
public class ClassResponse extends InboundStatusResponse {

    private List<ClassElement> list;

    /**
     * A new status element has code 0 and a null message.
     */
    public ClassResponse() {
        setStatus(new InboundStatusElement());
    }

    public List<ClassElement> getList() {
        return list;
    }

    public void setList(List<ClassElement> list) {
        this.list = list;
    }
}

package com.tallezo.mapleta.ws.outbound.request;

import com.tallezo.mapleta.ws.base.request.Request;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Grades pushed to the receiver, one GradeBookElement per assignment; OutboundService signs it
 * when it is sent.
 */
public class GradeRequest extends Request {

    private List<GradeBookElement> list = new ArrayList<GradeBookElement>();

    public void addElement(GradeBookElement element) {
        list.add(element);
    }

    public void addElements(Collection<GradeBookElement> elements) {
        list.addAll(elements);
    }

    public List<GradeBookElement> getList() {
        return list;
    }
}

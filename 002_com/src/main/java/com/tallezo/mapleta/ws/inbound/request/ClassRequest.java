package com.tallezo.mapleta.ws.inbound.request;

import com.tallezo.mapleta.ws.base.request.Request;

/**
 * Asks for classes: the one with classId, or, when classId is 0, the featured classes or the
 * active classes of the logged-in instructor. openForRegistration leaves out classes whose
 * registration is locked.
 */
public class ClassRequest extends Request {

    private long classId;
    private boolean featured;
    private boolean openForRegistration;

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isOpenForRegistration() {
        return openForRegistration;
    }

    public void setOpenForRegistration(boolean openForRegistration) {
        this.openForRegistration = openForRegistration;
    }

    public String toString() {
        return "ClassRequest[timestamp=" + getTimestamp() + ", classId=" + classId + ", featured="
                + featured + ", openForRegistration=" + openForRegistration + "]";
    }
}

/*
 * Records, for each web-service server type, whether the current HTTP request belongs to an
 * external session. The constructor only stores the request, so init() must be called afterwards
 * to set the flags; it returns this so it can be chained. If the request is null, every flag stays
 * false.
 */
package com.tallezo.mapleta.utilities.web.filter.bean;

import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.ws.WSProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * Class to represent external access to a page
 * 
 */
public class ExternalAccessDetails {

    HttpServletRequest request;
    /**
     * Indexed by wsServerType ordinal, with five slots for the enum's five constants. A constant
     * added to the enum without a new slot here makes the setters and getter throw
     * ArrayIndexOutOfBoundsException.
     */
    private boolean externalSession[] = {false, false, false, false, false};
   
    public ExternalAccessDetails(HttpServletRequest request) {
        setRequest(request);
    }
    
    public ExternalAccessDetails init() {
        if(getRequest() != null) {
            if(SessionManager.isBBSession(request)) {
                this.setExternalSession(WSProperties.wsServerType.BLACKBOARD);
            }
            if(WSProperties.inWSSession(request)) {
                // A single web-service session check marks both the CUSTOM and the MOODLE types.
                this.setExternalSession(WSProperties.wsServerType.CUSTOM);
                this.setExternalSession(WSProperties.wsServerType.MOODLE);
            }
            if(SessionManager.isVistaSession(request.getSession(false))) {
                this.setExternalSession(WSProperties.wsServerType.WEBCT);
            }
        }
        return this;
    }
    
    public void setExternalSession(WSProperties.wsServerType sessionType) {
        externalSession[sessionType.ordinal()] = true;
    }
    
    public void resetExternalSession(WSProperties.wsServerType sessionType) {
        externalSession[sessionType.ordinal()] = false;
    }
    
    public boolean isExternalSession(WSProperties.wsServerType sessionType) {
        return externalSession[sessionType.ordinal()];
    }

    /**
     * @return the request
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * @param request the request to set
     */
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}

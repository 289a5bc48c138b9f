package com.tallezo.mapleta.ws.struts.action.monitor;

import com.tallezo.mapleta.ws.struts.action.monitor.logic.SystemMonitor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Checking the Tomcat Server for response time.
 * 
 */
public class TomcatAction extends Action {
    
    /**
     * Checks the web server and returns a success or failure depending
     * on the outcome.
     * 
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // The check times no work, so success mainly shows that this request reached the
        // application.
        if (SystemMonitor.checkTomcat()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }

    }

}

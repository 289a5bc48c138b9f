/*
 * Lets an outside host probe whether the server can still draw MathML, by mapping
 * SystemMonitor.checkXvfb to the success or failure forward.
 */
package com.tallezo.mapleta.ws.struts.action.monitor;

import com.tallezo.mapleta.ws.struts.action.monitor.logic.SystemMonitor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Analyzing the Xvfb for the correct response time.
 * 
 */
public class XvfbAction extends Action {

    /**
     * Checks the X virtual frame buffer (Xvfb).
     *  
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // checkXvfb deletes the cached gif, renders again, and returns false if the output
        // contains brokenMML, if rendering took over 3000 ms, or if any exception occurs.
        if (SystemMonitor.checkXvfb()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }
    }
    
}

package com.tallezo.mapleta.ws.struts.action.monitor;

import com.tallezo.mapleta.ws.struts.action.monitor.logic.SystemMonitor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Action class that monitors the system.
 */
public class SystemAction extends DispatchAction {

    /**
     * DispatchAction calls this when the request names no method; success only if all four checks
     * pass.
     */
    public ActionForward unspecified(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // Stops at the first failing check, so later checks do not run; a failed database check
        // skips the Maple check with its 15 second threshold. The response does not say which
        // check failed.
        if (SystemMonitor.checkTomcat() && SystemMonitor.checkDatabase()
                && SystemMonitor.checkMaple() && SystemMonitor.checkXvfb()) {
            
            return mapping.findForward("success");
        }
        
        return mapping.findForward("failure");
    }
    
    /**
     * Checks the web server and returns a success or failure depending
     * on the outcome.
     * 
     */
    public ActionForward tomcat(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // Each method here repeats the check of the matching standalone action in this package.
        if (SystemMonitor.checkTomcat()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }

    }

    /**
     * Checks the database server from this application server and return success
     * or failure depending on the outcome.
     *  
     */
    public ActionForward database(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        if (SystemMonitor.checkDatabase()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }

    }

    /**
     * Checks the maple server and returns a response depending on the outcome.
     *  
     */
    public ActionForward maple(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (SystemMonitor.checkMaple()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }
    }

    /**
     * Checks the X virtual frame buffer (Xvfb).
     *  
     */
    public ActionForward xvfb(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (SystemMonitor.checkXvfb()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }
    }
}

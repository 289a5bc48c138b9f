package com.tallezo.mapleta.ws.struts.action.monitor;

import com.tallezo.mapleta.ws.struts.action.monitor.logic.SystemMonitor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Monitoring the database for the given response time.
 * 
 * This action as well as all the other actions in this package let system
 * administrators check the state of the system from external hosts.
 * 
 */
public class DatabaseAction extends Action {

    /**
     * Checks the database server from this application server and return success
     * or failure depending on the outcome.
     *  
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        // Needs "success" and "failure" forwards in this action's mapping. Failure covers a
        // negative verify result, a check over 3 seconds, or an exception, which checkDatabase
        // catches.
        if (SystemMonitor.checkDatabase()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }

    }

}

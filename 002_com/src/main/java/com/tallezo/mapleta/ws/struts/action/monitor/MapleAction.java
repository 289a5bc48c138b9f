/*
 * Answers an external monitoring request by forwarding to success or failure according to
 * SystemMonitor.checkMaple, which passes only if the Maple connection verifies within 15000 ms.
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
 * Monitor the Maple server.
 */
public class MapleAction extends Action {

    /**
     * Checks the maple server and returns a response depending on the outcome.
     *  
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // checkMaple catches its own exceptions and returns false, so failure covers a refused
        // connection, an error and a slow reply alike.
        if (SystemMonitor.checkMaple()) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("failure");
        }
    }

}

package com.tallezo.mapleta.contentmanager.importer.struts.action;

import com.tallezo.mapleta.contentmanager.importer.struts.logic.Importer;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The conversion of the class files into the database, which the administrator is sent to after
 * logging in while the system is not converted yet. start runs the Importer in a thread of its
 * own; the page ("progress") then polls, showing the status and error messages the Importer
 * keeps in the session, until the run ends ("done", with "importerFailed" in the request).
 * stop asks a running conversion to stop. Only a system administrator may run it.
 */
public class ImporterAction extends DispatchAction {

    public static final String SESSION_ATTRIBUTE_IMPORTER = "importer";
    public static final String REQUEST_ATTRIBUTE_FAILED = "importerFailed";

    public static final String FORWARD_PROGRESS = "progress";
    public static final String FORWARD_DONE = "done";
    public static final String FORWARD_START = "start";

    /**
     * Shows how the conversion goes: the start page before any run, the progress page while one
     * runs, the end page after.
     */
    protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
                                        HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!isAdministrator(request)) {
            return mapping.findForward("authorizationError");
        }
        Importer importer = (Importer) ActionUtils.getSession(request).getAttribute(SESSION_ATTRIBUTE_IMPORTER);
        if (importer == null) {
            return mapping.findForward(FORWARD_START);
        }
        if (importer.isProcessing()) {
            return mapping.findForward(FORWARD_PROGRESS);
        }
        request.setAttribute(REQUEST_ATTRIBUTE_FAILED, Boolean.valueOf(importer.isFailed()));
        return mapping.findForward(FORWARD_DONE);
    }

    /**
     * Starts a conversion unless one runs; with the parameter fixRun=true only the question banks
     * and the results are converted again.
     */
    public ActionForward start(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!isAdministrator(request)) {
            return mapping.findForward("authorizationError");
        }
        HttpSession session = ActionUtils.getSession(request);
        Importer importer = (Importer) session.getAttribute(SESSION_ATTRIBUTE_IMPORTER);
        if (importer == null || !importer.isProcessing()) {
            importer = new Importer(session);
            importer.setFixRun("true".equals(request.getParameter("fixRun")));
            // Marked before the thread runs, so the first poll already sees the run.
            importer.setProcessing(true);
            session.setAttribute(SESSION_ATTRIBUTE_IMPORTER, importer);
            Thread thread = new Thread(importer, "Importer");
            thread.setDaemon(true);
            thread.start();
        }
        return mapping.findForward(FORWARD_PROGRESS);
    }

    /**
     * Asks the running conversion to stop at its next step.
     */
    public ActionForward stop(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!isAdministrator(request)) {
            return mapping.findForward("authorizationError");
        }
        Importer importer = (Importer) ActionUtils.getSession(request).getAttribute(SESSION_ATTRIBUTE_IMPORTER);
        if (importer != null) {
            importer.setStopRequested(true);
        }
        return unspecified(mapping, form, request, response);
    }

    private static boolean isAdministrator(HttpServletRequest request) {
        Context ctx = Context.getContext(request);
        return ctx != null && ctx.isSystemAdmin();
    }
}

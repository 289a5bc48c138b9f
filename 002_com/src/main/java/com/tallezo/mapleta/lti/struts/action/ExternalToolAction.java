/*
 * A Struts dispatch action whose default handler signs an external tool launch for a logged-in
 * session. Without a session context it forwards to "nologin". Otherwise it marks the request as
 * coming from the tool consumer, signs it with LtiLaunchSigner, stores the signed map as "it" and
 * forwards to "new". Any exception forwards to "failure" with the exception text and its stack
 * trace in "errorMessage".
 */
package com.tallezo.mapleta.lti.struts.action;

import com.google.common.base.Joiner;
import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.launch.LtiLaunchSigner;
import com.tallezo.mapleta.session.Context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Launches an external tool
 */
public class ExternalToolAction extends DispatchAction
{

    /**
     * Handles initial external tool launch
     */
    public ActionForward unspecified(
            final ActionMapping mapping,
            final ActionForm form,
            final HttpServletRequest request,
            final HttpServletResponse response) {

        // The session context is checked first so that signing is never attempted for a request
        // without a login.
        final Context ctx = Context.getContext(request);
        if (ctx == null)
            return mapping.findForward("nologin");

        try {
            final Map<String, String> map = launchExternalToolProvider(request);
            // The signed parameter map is exposed to the "new" view under the attribute name "it".
            request.setAttribute("it", map);
        } catch (Exception e) {
            // The error text is the exception's string form followed by one stack frame per line,
            // built for display by the "failure" view.
            StringBuffer sb = new StringBuffer();
            sb.append(e.toString()).append("\n");

            // trace all Exception
            StackTraceElement[] ste = e.getStackTrace();
            sb.append(Joiner.on("\n").join(ste));

            request.setAttribute("errorMessage", sb.toString());
            return mapping.findForward("failure");
        }

        return mapping.findForward("new");
    }

    /**
     * Launch external tool provider
     */
    private static Map<String, String> launchExternalToolProvider(final HttpServletRequest request)
            throws LtiException
    {
        Map<String, String> output = null;

        // mark the request as coming from the tool consumer
        request.setAttribute("ToolRole", "ToolRoleConsumer");

        // A new signer is made per request; the ToolRole attribute set just above must already be
        // on the request when sign reads it.
        LtiLaunchSigner ltiLaunchSigner = new LtiLaunchSigner();
        output = ltiLaunchSigner.sign(request);
        return output;
    }

}

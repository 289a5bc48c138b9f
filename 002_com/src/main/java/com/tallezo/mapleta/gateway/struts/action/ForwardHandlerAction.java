package com.tallezo.mapleta.gateway.struts.action;

import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import server.cgi.CGI;
import server.cgi.JavaCGI;

/**
 * Runs the legacy handler (a JavaCGI) that a request names. ForwardRequest puts the path of the
 * request in the request attribute "TA.resource", such as "/modules/configureTest.ManageModules"
 * or "/modules/dbEdit.Save/testbank.qu"; the path element after "modules" is the handler's class
 * name. The handler gets the request parameters and the multipart fields ForwardRequest stored,
 * and answers the request itself.
 */
public class ForwardHandlerAction extends Action {

    private static Log log = LogFactory.getLog(ForwardHandlerAction.class);

    private static final Pattern CLASS_NAME =
        Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        String handlerName = getHandlerName((String) request.getAttribute("TA.resource"));
        if (handlerName == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        Class<?> handlerClass;
        try {
            handlerClass = Class.forName(handlerName, true, ForwardHandlerAction.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            log.info("No handler " + handlerName);
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        if (!JavaCGI.class.isAssignableFrom(handlerClass)
                || Modifier.isAbstract(handlerClass.getModifiers())) {
            log.info(handlerName + " is no handler");
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        JavaCGI handler = (JavaCGI) handlerClass.getDeclaredConstructor().newInstance();
        // service() runs init() and run(), and ends quietly when the handler ends with die
        handler.service(new CGI(request, response));

        // the handler has answered
        return null;
    }

    /**
     * @param resource the path of a legacy request, such as "/modules/test.Test"
     * @return the class name of its handler (the path element after "modules", or the first
     *         element without one), or null if the path names none
     */
    static String getHandlerName(String resource) {
        if (resource == null) {
            return null;
        }
        String[] elements = resource.split("/");
        String name = null;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].equals("modules") && i + 1 < elements.length) {
                name = elements[i + 1];
                break;
            }
        }
        if (name == null) {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].length() > 0) {
                    name = elements[i];
                    break;
                }
            }
        }
        if (name == null || !CLASS_NAME.matcher(name).matches()) {
            return null;
        }
        return name;
    }
}

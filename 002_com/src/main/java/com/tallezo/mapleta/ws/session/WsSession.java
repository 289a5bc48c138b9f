package com.tallezo.mapleta.ws.session;

import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.WSProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The HTTP session a web services partner works in. The partner logs in as a user first (the
 * session cookie then comes with each request) and sends its signed requests in that session.
 */
public class WsSession {

    /**
     * Returns the session of the request, or null if it has none; no session is created.
     * @param request
     * @return HttpSession
     */
    public static HttpSession getSession(HttpServletRequest request) {
        return request.getSession(false);
    }

    /**
     * Returns true if passive web services are allowed in this deployment and the request
     * belongs to a session in which a user is logged in.
     * @param request
     * @return boolean
     */
    public static boolean isSessionValid(HttpServletRequest request) {
        if (!WSProperties.passiveWSAllowed()) {
            return false;
        }
        HttpSession session = getSession(request);
        if (session == null) {
            return false;
        }
        Context context = Context.getContext(session);
        return context != null && context.getUser() != null;
    }
}

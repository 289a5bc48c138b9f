package com.tallezo.mapleta.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Session helpers, chiefly for sessions opened from a learning system: the Blackboard plug-in
 * marks its sessions with the attribute BB_SESSION, the WebCT Vista module its sessions with
 * VISTA_SESSION and the grade to export with VISTA_GRADE_TYPE. A request is such a request when
 * it carries the mark as a request attribute or belongs to such a session.
 */
public final class SessionManager {

    /** Session or request attribute marking a Blackboard session. */
    public static final String BB_SESSION = "bb.session";

    /** Session or request attribute marking a WebCT Vista session. */
    public static final String VISTA_SESSION = "vista.session";

    /** Session attribute holding the grade a Vista session exports: last, best or ave. */
    public static final String VISTA_GRADE_TYPE = "vista.gradeType";

    private SessionManager() {
    }

    /**
     * Returns the request's session; with create, one is created when there is none, otherwise
     * null is returned then.
     */
    public static HttpSession getSession(HttpServletRequest request, HttpServletResponse response, boolean create) {
        return request.getSession(create);
    }

    /**
     * True when the request belongs to a Blackboard session. No session is created.
     */
    public static boolean isBBSession(HttpServletRequest request) {
        return isMarked(request.getSession(false), BB_SESSION);
    }

    /**
     * True when the session is a WebCT Vista session; a null session is not.
     */
    public static boolean isVistaSession(HttpSession session) {
        return isMarked(session, VISTA_SESSION);
    }

    /**
     * True when the request comes from Blackboard: it carries the mark itself or belongs to a
     * Blackboard session.
     */
    public static boolean isBBRequest(HttpServletRequest request) {
        return request.getAttribute(BB_SESSION) != null || isBBSession(request);
    }

    /**
     * True when the request comes from WebCT Vista: it carries the mark itself or belongs to a
     * Vista session.
     */
    public static boolean isVistaRequest(HttpServletRequest request) {
        return request.getAttribute(VISTA_SESSION) != null || isVistaSession(request.getSession(false));
    }

    /**
     * The grade a Vista session exports, "last" when the session names none.
     */
    public static String getVistaGradeType(HttpSession session) {
        Object gradeType = session == null ? null : session.getAttribute(VISTA_GRADE_TYPE);
        return gradeType == null ? "last" : gradeType.toString();
    }

    private static boolean isMarked(HttpSession session, String attribute) {
        if (session == null) {
            return false;
        }
        try {
            return session.getAttribute(attribute) != null;
        } catch (IllegalStateException e) {
            // the session has ended
            return false;
        }
    }
}

package com.tallezo.mapleta.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The sessions of the logged in users. A session is registered while a Context is bound to it
 * (Context registers and unregisters itself as the session attribute "context" is set and
 * removed, or the session ends). A user counts once however many sessions he holds.
 */
public final class ActiveSessions {

    private static Log logger = LogFactory.getLog(ActiveSessions.class);

    /** The contexts by the sessions they are bound to. */
    private static final Map<HttpSession, Context> sessions = new HashMap<HttpSession, Context>();

    private ActiveSessions() {
    }

    /**
     * Registers the context as bound to the session.
     */
    static synchronized void add(HttpSession session, Context context) {
        sessions.put(session, context);
    }

    /**
     * Unregisters the session, if the given context is the one bound to it.
     */
    static synchronized void remove(HttpSession session, Context context) {
        if (sessions.get(session) == context) {
            sessions.remove(session);
        }
    }

    /**
     * The number of users with an active session.
     */
    public static synchronized int getUserCount() {
        List<Long> users = new ArrayList<Long>();
        for (Context context : sessions.values()) {
            if (context.getUser() == null) {
                continue;
            }
            long id = context.getUser().getId();
            if (!users.contains(id)) {
                users.add(id);
            }
        }
        return users.size();
    }

    /**
     * True when the user with the given id has an active session.
     */
    public static synchronized boolean isActive(long userId) {
        return findSession(userId) != null;
    }

    /**
     * True when the user of the given context has an active session.
     */
    public static boolean isActive(Context context) {
        return context != null && context.getUser() != null && isActive(context.getUser().getId());
    }

    /**
     * Logs out the user of the given context: every session of that user ends.
     */
    public static void logoutUser(Context context) {
        HttpSession session;
        while ((session = findSession(context.getUser().getId())) != null) {
            logoutUser(session);
        }
    }

    /**
     * Ends the session: the math worksheets its context opened are closed and the session is
     * invalidated, which unregisters it. A session that has ended already is left as it is.
     */
    public static void logoutUser(HttpSession session) {
        if (session == null) {
            return;
        }
        Context context;
        synchronized (ActiveSessions.class) {
            context = sessions.remove(session);
        }
        if (context != null) {
            try {
                context.closeAllMathAppWorksheets();
            } catch (Exception e) {
                logger.error("Cannot close the worksheets of " + context.getUser().getUid(), e);
            }
        }
        try {
            session.invalidate();
        } catch (IllegalStateException e) {
            // the session has ended already
        }
    }

    private static synchronized HttpSession findSession(long userId) {
        for (Map.Entry<HttpSession, Context> entry : sessions.entrySet()) {
            if (entry.getValue().getUser() != null && entry.getValue().getUser().getId() == userId) {
                return entry.getKey();
            }
        }
        return null;
    }
}

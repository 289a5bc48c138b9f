package blackboard.plugin;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.session.SessionManager;

import edu15.Properties;

import gateway.Gateway;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Base of the handlers the web app's plug-in of a Blackboard server links its users to. The
 * plug-in (at BB_PLUGIN_URI on the Blackboard server BB_SERVER) signs each link with the fields
 * <code>course_id</code> (the course the user comes from), <code>ts</code> (the time in
 * milliseconds) and <code>md5</code> (Base64 of the MD5 of course_id, ts and
 * BB_TO_EDU_PASSWORD), as Gradebook signs the grades it sends the other way. A link is good for
 * TIMEOUT; an older one sends the user back to the plug-in (reentry.jsp) to be signed again.
 * A signed request marks the user's session as a Blackboard session, so that grades go back to
 * the course.
 */
public abstract class AbstractLogin extends Gateway {

    /**
     * Address of the web app's plug-in on the Blackboard server.
     */
    public static final String BB_PLUGIN_URI = Properties.BB_SERVER + "/webapps/mapleta";

    /**
     * How long a signed link is good for, in milliseconds.
     */
    static final long TIMEOUT = 120000;

    /**
     * @return the code the plug-in knows this entry point by, to sign a new link to it
     */
    abstract String getReEntryCode();

    /**
     * Ends the handler with an error page unless the request is signed by the plug-in; sends the
     * user back to the plug-in if the link is too old. A signed request marks the session as a
     * Blackboard session.
     * 
     * @return the course the user comes from
     */
    protected String login() {
        String courseId = cgi.getProperty("course_id", "");
        String ts = cgi.getProperty("ts", "");
        String md5 = cgi.getProperty("md5", "");
        if (courseId.length() == 0 || !md5.equals(getSignature(courseId, ts))) {
            die(MessageUtils.getMessage("AbstractLogin.NotSigned"));
        }
        long time;
        try {
            time = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            die(MessageUtils.getMessage("AbstractLogin.NotSigned"));
            return null;
        }
        if (Math.abs(System.currentTimeMillis() - time) > TIMEOUT) {
            reEnter();
        }
        getSession().setAttribute(SessionManager.BB_SESSION, getReEntryCode());
        return courseId;
    }

    /**
     * Sends the user back to the plug-in, with the fields of this request but the signature, to
     * be signed again; ends the handler.
     */
    private void reEnter() {
        Redirect redirect = new Redirect();
        redirect.setParameterMap(cgi.getParameterMap());
        redirect.removeParameter("ts");
        redirect.removeParameter("md5");
        redirect.setValue("code", getReEntryCode());
        redirect.setLocation(BB_PLUGIN_URI + "/reentry.jsp");
        redirect.setTarget("_self");
        redirect.doForward(getHttpServletRequest(), getHttpServletResponse());
        die();
    }

    /**
     * @return Base64 of the MD5 of the values followed by the shared secret
     */
    static String getSignature(String courseId, String ts) {
        try {
            String s = courseId + ts + Properties.BB_TO_EDU_PASSWORD;
            byte[] md5sum = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(md5sum);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("JVM does not support MD5", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("JVM does not support UTF-8", e);
        }
    }
}

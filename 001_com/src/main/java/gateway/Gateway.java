package gateway;

import com.tallezo.mapleta.gateway.ForwardRequest;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;

import java.net.URL;

import server.cgi.JavaCGI;

/**
 * Base of the legacy handlers that work in the class of a logged-in user. A request without a
 * login is sent to the login page.
 */
public abstract class Gateway extends JavaCGI {

    /**
     * Sends a request without a login to the login page, which ends the handler.
     */
    public void init() {
        super.init();
        if (Context.getContext(getHttpServletRequest()) == null) {
            ForwardRequest.doLogin(getHttpServletRequest(), getHttpServletResponse());
            die();
        }
    }

    /**
     * @return the class the user works in, or null if none is selected
     */
    public ClassConf getClassConf() {
        Context context = Context.getContext(getHttpServletRequest());
        if (context == null || context.getClassDTO() == null) {
            return null;
        }
        return context.getClassConf();
    }

    /**
     * @return the name of the class the user works in, or null if none is selected
     */
    public String getClassName() {
        ClassConf cc = getClassConf();
        return (cc == null) ? null : cc.getClassName();
    }

    /**
     * @return the URL of the web application
     */
    public URL getServerURL() {
        return GatewayService.getServerURL();
    }

    /**
     * @return true if the user came in through the Blackboard plug-in
     */
    public boolean isBBSession() {
        return SessionManager.isBBSession(getHttpServletRequest());
    }

    /**
     * @return true if the user came in from WebCT Vista
     */
    public boolean isVistaSession() {
        return SessionManager.isVistaSession(getSession());
    }

    /**
     * @return which grade of a WebCT Vista user's records goes to the Vista gradebook
     */
    public String getVistaGradeType() {
        return SessionManager.getVistaGradeType(getSession());
    }
}

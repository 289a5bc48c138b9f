package com.tallezo.mapleta.session.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * The login form: the credentials, the page the user came from, and the answer to the question
 * whether an older session of the same user is to be ended.
 */
public class LoginActionForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private String login = "";
    private String password = "";
    private String referrer;
    private boolean terminateOldSession = false;
    private boolean showConfirmation = false;

    public String getLogin() {
        return login;
    }

    /**
     * Null is kept as "", so the action can trim it.
     */
    public void setLogin(String login) {
        this.login = login == null ? "" : login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Null is kept as "", so the action can trim it.
     */
    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * True when the user chose to end the older session.
     */
    public boolean isTerminateOldSession() {
        return terminateOldSession;
    }

    public void setTerminateOldSession(boolean terminateOldSession) {
        this.terminateOldSession = terminateOldSession;
    }

    /**
     * True when the page must ask whether the older session is to be ended.
     */
    public boolean isShowConfirmation() {
        return showConfirmation;
    }

    public void setShowConfirmation(boolean showConfirmation) {
        this.showConfirmation = showConfirmation;
    }
}

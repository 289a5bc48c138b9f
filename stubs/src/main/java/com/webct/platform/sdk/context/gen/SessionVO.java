package com.webct.platform.sdk.context.gen;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): a login session of
 * ContextSDK in one course section, valid until logout.
 */
public class SessionVO {

    private final String loginInsName;
    private final SubjectVO subject;
    private final long learningContextId;
    private boolean valid = true;

    public SessionVO(String loginInsName, SubjectVO subject, long learningContextId) {
        this.loginInsName = loginInsName;
        this.subject = subject;
        this.learningContextId = learningContextId;
    }

    /**
     * @return the login of the person who logged in
     */
    public String getLoginInsName() {
        return loginInsName;
    }

    public SubjectVO getSubject() {
        return subject;
    }

    public long getLearningContextId() {
        return learningContextId;
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }
}

/*
 * Marks an LTI failure as a verification failure, passing a reason and its underlying cause
 * upward.
 */
package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.lti.LtiException;

public class LtiVerificationException extends LtiException {

    private static final long serialVersionUID = 1L;

    public LtiVerificationException(String reason, Exception e) {
        super(reason, e);
    }
}

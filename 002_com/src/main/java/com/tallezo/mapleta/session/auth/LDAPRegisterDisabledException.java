package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the directory accepted the login but no profile exists for it, and profiles are not created from the directory.
 */
public class LDAPRegisterDisabledException extends Exception {

    private static final long serialVersionUID = 1L;

    public LDAPRegisterDisabledException(String message) {
        super(message);
    }
}

package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the account is disabled.
 */
public class AccountDisabledException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccountDisabledException(String message) {
        super(message);
    }
}

package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the account is deleted.
 */
public class AccountDeletedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccountDeletedException(String message) {
        super(message);
    }
}

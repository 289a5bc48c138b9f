package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the login or the password is wrong.
 */
public class InvalidCredentialsException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException(String message) {
        super(message);
    }
}

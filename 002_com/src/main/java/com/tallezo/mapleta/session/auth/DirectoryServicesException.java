package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the directory server rejected or failed the request.
 */
public class DirectoryServicesException extends Exception {

    private static final long serialVersionUID = 1L;

    public DirectoryServicesException(String message, Throwable cause) {
        super(message, cause);
    }
}

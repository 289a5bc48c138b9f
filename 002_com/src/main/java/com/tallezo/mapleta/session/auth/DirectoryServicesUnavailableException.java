package com.tallezo.mapleta.session.auth;

/**
 * Thrown by a login when the directory server cannot be reached.
 */
public class DirectoryServicesUnavailableException extends DirectoryServicesException {

    private static final long serialVersionUID = 1L;

    public DirectoryServicesUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}

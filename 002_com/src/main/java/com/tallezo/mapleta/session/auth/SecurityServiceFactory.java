/*
 * One MapleTAAuth, created when the class loads, is returned to every caller.
 */
package com.tallezo.mapleta.session.auth;

/**
 * Hands out the security service.
 */
public final class SecurityServiceFactory {

    private static final SecurityService service = new MapleTAAuth();

    private SecurityServiceFactory() {
    }

    public static SecurityService service() {
        return service;
    }
}

/*
 * password() always returns the one DefaultPasswordUtilsImpl created when the class loads, so all
 * callers share that instance.
 */
package com.tallezo.mapleta.session.auth.utilities.password;

/**
 * Hands out the password utilities.
 */
public final class PasswordUtilsFactory {

    private static final IPasswordUtils passwordUtils = new DefaultPasswordUtilsImpl();

    private PasswordUtilsFactory() {
    }

    public static IPasswordUtils password() {
        return passwordUtils;
    }
}

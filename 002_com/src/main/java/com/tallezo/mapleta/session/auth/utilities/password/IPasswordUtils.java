package com.tallezo.mapleta.session.auth.utilities.password;

import java.util.Date;

/**
 * Password and login token encryption.
 */
public interface IPasswordUtils {

    /**
     * Returns the form in which the password is stored. The same password always gives the same
     * result, so a login compares the encrypted entry with the stored value.
     */
    public String encryptPassword(String password);

    /**
     * Returns a login token for the user with the given id, creation date and stored password.
     * The token changes when any of them changes.
     */
    public String encryptToken(long userId, Date created, String password);
}

package com.tallezo.mapleta.utilities.users;

/**
 * The name fields of a user, as the name sort keys read them.
 */
public interface IUserInfo {

    public String getUid();

    public String getGivenName();

    public String getMi();

    public String getSn();
}

package com.tallezo.maplenet.client;

/**
 * The account a remote engine (MapleNet) server is used with.
 */
public class UserInfo {

    private final String user;
    private final String password;

    public UserInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}

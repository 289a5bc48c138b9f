package com.tallezo.mapleta.utilities.users;

/**
 * Orders users by given name, then surname, then middle initial, then login, without case.
 */
public class GivenNameSortKey extends NameSortKey implements Comparable<GivenNameSortKey> {

    public GivenNameSortKey(IUserInfo user) {
        super(user.getGivenName(), user.getSn(), user.getMi(), user.getUid());
    }

    public int compareTo(GivenNameSortKey other) {
        return compareFields(other);
    }
}

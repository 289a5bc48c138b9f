package com.tallezo.mapleta.utilities.users;

/**
 * Orders users by middle initial, then surname, then given name, then login, without case.
 */
public class MiSortKey extends NameSortKey implements Comparable<MiSortKey> {

    public MiSortKey(IUserInfo user) {
        super(user.getMi(), user.getSn(), user.getGivenName(), user.getUid());
    }

    public int compareTo(MiSortKey other) {
        return compareFields(other);
    }
}

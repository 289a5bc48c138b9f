package com.tallezo.mapleta.utilities.users;

import org.apache.commons.beanutils.DynaBean;

/**
 * Orders users by surname, then given name, then middle initial, then login, without case.
 */
public class LastNameSortKey extends NameSortKey implements Comparable<LastNameSortKey> {

    public LastNameSortKey(IUserInfo user) {
        super(user.getSn(), user.getGivenName(), user.getMi(), user.getUid());
    }

    /**
     * A key for a gradebook table row, from its sn, givenName, mi and uid fields.
     */
    public LastNameSortKey(DynaBean row) {
        super(get(row, "sn"), get(row, "givenName"), get(row, "mi"), get(row, "uid"));
    }

    public int compareTo(LastNameSortKey other) {
        return compareFields(other);
    }
}

/*
 * Compares one text field chosen by USER_SORT, ignoring case, with null after text when ascending.
 * The class name is read from the line; every other field comes from its UserData through
 * getField. GradeSortAndPage also calls getField for page labels.
 */
package com.tallezo.mapleta.gbk.view.gradeline.comparator;

import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

/**
 * Orders grade lines by a field of their user, or by their class name.
 */
public class UserComparator extends GradeLineComparator {

    public enum USER_SORT {
        SN,
        GIVENNAME,
        MI,
        LOGIN,
        EMAIL,
        STUDENTID,
        CLASSNAME
    }

    private USER_SORT sort;

    /**
     * Orders by surname.
     */
    public UserComparator() {
        this(USER_SORT.SN);
    }

    public UserComparator(USER_SORT sort) {
        this.sort = sort;
    }

    protected int compareLines(IGradeLine a, IGradeLine b) {
        // CLASSNAME must be handled here, because getField has no case for it and would return the
        // surname.
        if (sort == USER_SORT.CLASSNAME) {
            return compareStrings(a.getClassName(), b.getClassName());
        }
        return compareStrings(getField(a.getUser()), getField(b.getUser()));
    }

    /**
     * Gets the field this order looks at.
     */
    public String getField(UserData user) {
        switch (sort) {
        case GIVENNAME:
            return user.getGivenName();
        case MI:
            return user.getMi();
        case LOGIN:
            return user.getUid();
        case EMAIL:
            return user.getEmail();
        case STUDENTID:
            return user.getStudentID();
        // SN and CLASSNAME both end up here; callers with a class-name sort read the line's class
        // name instead.
        default:
            return user.getSn();
        }
    }

    public USER_SORT getSort() {
        return sort;
    }

    public boolean equals(Object o) {
        return o instanceof UserComparator && ((UserComparator) o).sort == sort
                && ((UserComparator) o).ascending == ascending;
    }

    /**
     * Hashing only the sort agrees with equals, since equal comparators share it.
     */
    public int hashCode() {
        return sort.hashCode();
    }
}

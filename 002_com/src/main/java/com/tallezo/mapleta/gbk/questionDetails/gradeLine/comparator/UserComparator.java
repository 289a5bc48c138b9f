/*
 * Sorts question lines on one user field picked by USER_SORT, compared without regard to case and
 * with nulls last. Lines that tie on that field fall through to the base name order. Two instances
 * are equal when they sort on the same field.
 */
package com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator;

import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

/**
 * Orders question lines by a field of their user.
 */
public class UserComparator extends QuestionLineComparator {

    public enum USER_SORT {
        SN,
        GIVENNAME,
        MI,
        LOGIN,
        EMAIL,
        STUDENTID
    }

    private USER_SORT sort;

    public UserComparator(USER_SORT sort) {
        this.sort = sort;
    }

    protected int compareLines(QuestionLine a, QuestionLine b) {
        return compareStrings(getField(a.getUser()), getField(b.getUser()));
    }

    /**
     * A line without a user yields null here, so it sorts after every line that has a value for
     * the field.
     */
    private String getField(UserData user) {
        if (user == null) {
            return null;
        }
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
        // SN reaches this default branch, which sorts by surname.
        default:
            return user.getSn();
        }
    }

    public USER_SORT getSort() {
        return sort;
    }

    public boolean equals(Object o) {
        return o instanceof UserComparator && ((UserComparator) o).sort == sort;
    }

    public int hashCode() {
        return sort.hashCode();
    }
}

package com.tallezo.mapleta.gbk.view.gradeline.comparator;

import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

import java.util.Comparator;

/**
 * Base of the grade line orders. Lines that compare equal are put in surname, given name, login
 * and class order, so every order is stable from one request to the next.
 */
public abstract class GradeLineComparator implements Comparator<IGradeLine> {

    protected boolean ascending = true;

    /**
     * Compares two lines on the field of this order, ascending.
     */
    protected abstract int compareLines(IGradeLine a, IGradeLine b);

    public int compare(IGradeLine a, IGradeLine b) {
        int result = compareLines(a, b);
        if (!ascending) {
            result = -result;
        }
        if (result == 0) {
            UserData ua = a.getUser();
            UserData ub = b.getUser();
            result = compareStrings(ua.getSn(), ub.getSn());
            if (result == 0) {
                result = compareStrings(ua.getGivenName(), ub.getGivenName());
            }
            if (result == 0) {
                result = compareStrings(ua.getUid(), ub.getUid());
            }
            if (result == 0) {
                result = compareStrings(a.getClassName(), b.getClassName());
            }
        }
        return result;
    }

    /**
     * Compares without regard to case; null sorts after every text.
     */
    protected static int compareStrings(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareToIgnoreCase(b);
    }

    /**
     * Compares numbers; null sorts after every number in either direction.
     */
    protected int compareNumbers(Float a, Float b) {
        int last = ascending ? 1 : -1;
        if (a == null) {
            return b == null ? 0 : last;
        }
        if (b == null) {
            return -last;
        }
        return a.compareTo(b);
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}

package com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator;

import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

import java.util.Comparator;

/**
 * Base of the question line orders. Lines that compare equal are put in surname, given name and
 * login order; a line without a user comes last.
 */
public abstract class QuestionLineComparator implements Comparator<QuestionLine> {

    /**
     * Compares two lines on the field of this order.
     */
    protected abstract int compareLines(QuestionLine a, QuestionLine b);

    public int compare(QuestionLine a, QuestionLine b) {
        int result = compareLines(a, b);
        if (result == 0) {
            UserData ua = a.getUser();
            UserData ub = b.getUser();
            if (ua == null || ub == null) {
                return ua == null ? (ub == null ? 0 : 1) : -1;
            }
            result = compareStrings(ua.getSn(), ub.getSn());
            if (result == 0) {
                result = compareStrings(ua.getGivenName(), ub.getGivenName());
            }
            if (result == 0) {
                result = compareStrings(ua.getUid(), ub.getUid());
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
}

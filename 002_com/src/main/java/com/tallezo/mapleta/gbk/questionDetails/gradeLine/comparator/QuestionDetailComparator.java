/*
 * Sorts question lines on the first detail of each line, using the one field chosen at
 * construction. Lines that tie fall through to the name order of QuestionLineComparator. A line
 * whose first detail is missing or is an EmptyQuestionDetail counts as unanswered and sorts after
 * every answered line. equals and hashCode depend only on the chosen field.
 */
package com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator;

import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionDetail;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;

/**
 * Orders question lines by their first detail: its position on the sheet, its grade (highest
 * first) or its class name. Lines without an answer come last.
 */
public class QuestionDetailComparator extends QuestionLineComparator {

    public enum DETAILS_SORT {
        CLASSNAME,
        GRADE,
        POSITION
    }

    private DETAILS_SORT sort;

    /**
     * Orders by position.
     */
    public QuestionDetailComparator() {
        this(DETAILS_SORT.POSITION);
    }

    public QuestionDetailComparator(DETAILS_SORT sort) {
        this.sort = sort;
    }

    protected int compareLines(QuestionLine a, QuestionLine b) {
        QuestionDetail da = first(a);
        QuestionDetail db = first(b);
        if (da == null || db == null) {
            // Two unanswered lines compare equal, which leaves the order to the user names.
            return da == null ? (db == null ? 0 : 1) : -1;
        }
        switch (sort) {
        case CLASSNAME:
            return compareStrings(da.getClassName(), db.getClassName());
        case GRADE:
            // A detail with a null grade sorts after every graded detail, in the same way that
            // unanswered lines do.
            if (da.getGrade() == null || db.getGrade() == null) {
                return da.getGrade() == null ? (db.getGrade() == null ? 0 : 1) : -1;
            }
            // The operands are swapped to sort in descending order. Comparing 0.9 with 0.4 gives a
            // negative result, so 0.9 comes first.
            return db.getGrade().compareTo(da.getGrade());
        default:
            // Ascending order: comparing position 2 with position 5 gives -3, so position 2 comes
            // first.
            return da.getPosition() - db.getPosition();
        }
    }

    private static QuestionDetail first(QuestionLine line) {
        if (line.getQuestionDetails().isEmpty() || line.getQuestionDetails().get(0).isEmptyQuestionDetail()) {
            return null;
        }
        return line.getQuestionDetails().get(0);
    }

    public DETAILS_SORT getSort() {
        return sort;
    }

    public boolean equals(Object o) {
        return o instanceof QuestionDetailComparator && ((QuestionDetailComparator) o).sort == sort;
    }

    public int hashCode() {
        return sort.hashCode();
    }
}

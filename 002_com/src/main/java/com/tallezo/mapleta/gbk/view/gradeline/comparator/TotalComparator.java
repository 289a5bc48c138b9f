/*
 * Sorts lines by the score of getTotal, the sum of each column's first grade. An empty total gives
 * null, so that line sorts after every score.
 */
package com.tallezo.mapleta.gbk.view.gradeline.comparator;

import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;

/**
 * Orders grade lines by their total score; lines without a total come last.
 */
public class TotalComparator extends GradeLineComparator {

    protected int compareLines(IGradeLine a, IGradeLine b) {
        return compareNumbers(getScore(a.getTotal()), getScore(b.getTotal()));
    }

    private static Float getScore(Grade total) {
        return total.isEmptyGrade() ? null : total.getGrade();
    }

    public boolean equals(Object o) {
        return o instanceof TotalComparator && ((TotalComparator) o).ascending == ascending;
    }

    /**
     * Every instance hashes the same, which agrees with equals looking only at direction.
     */
    public int hashCode() {
        return TotalComparator.class.hashCode();
    }
}

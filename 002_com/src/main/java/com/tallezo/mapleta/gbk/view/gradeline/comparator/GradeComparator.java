/*
 * Orders lines by the score of one column, found by scanning the line's column wrappers for that
 * id. A missing column, an empty grade or a null score gives null, which compareNumbers keeps last
 * in both directions. Equal scores fall back to the base class's name order.
 */
package com.tallezo.mapleta.gbk.view.gradeline.comparator;

import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.AbstractGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;

/**
 * Orders grade lines by the grade they show in one column; lines without a grade there come
 * last.
 */
public class GradeComparator extends GradeLineComparator {

    private Long columnId;

    public GradeComparator(Long columnId) {
        this.columnId = columnId;
    }

    protected int compareLines(IGradeLine a, IGradeLine b) {
        return compareNumbers(getScore(a), getScore(b));
    }

    private Float getScore(IGradeLine line) {
        for (AbstractGradeLine.GradeWrapper wrapper : line.getGrades()) {
            if (columnId.equals(wrapper.getId())) {
                Grade grade = wrapper.getGrade();
                // The wrapper's first grade is checked because a column without grades holds the
                // shared empty grade rather than nothing.
                return grade.isEmptyGrade() ? null : grade.getGrade();
            }
        }
        return null;
    }

    public Long getColumnId() {
        return columnId;
    }

    public boolean equals(Object o) {
        return o instanceof GradeComparator && ((GradeComparator) o).columnId.equals(columnId)
                && ((GradeComparator) o).ascending == ascending;
    }

    /**
     * Hashing only the column id agrees with equals, since equal comparators always share it.
     */
    public int hashCode() {
        return columnId.hashCode();
    }
}

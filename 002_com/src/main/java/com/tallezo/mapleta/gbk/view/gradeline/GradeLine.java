package com.tallezo.mapleta.gbk.view.gradeline;

import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;

import java.util.ArrayList;
import java.util.List;

/**
 * A grade line that appends each grade to its column. Its total adds the first grade of every
 * column that has one, score and points alike: 7 of 10 and 4 of 5 give 11 of 15.
 */
public class GradeLine extends AbstractGradeLine {

    public GradeLine(UserData user, Integer classId, String className) {
        super(user, classId, className);
    }

    /**
     * Appends a grade to a column.
     *
     * @param id the column id
     * @param grade the grade
     */
    public void addGrade(long id, Grade grade) {
        List<Grade> list = gradesMap.get(id);
        if (list == null) {
            list = new ArrayList<Grade>();
            gradesMap.put(id, list);
        }
        list.add(grade);
        if (list.size() > maxAttempts) {
            maxAttempts = list.size();
        }
    }

    /**
     * Adds the first grade of each column in the line's columns; columns of other tables,
     * empty grades and grades without a score are left out. An empty grade when nothing is left.
     */
    public Grade getTotal() {
        Grade total = null;
        for (Long id : order) {
            List<Grade> list = gradesMap.get(id);
            if (list == null || list.isEmpty() || list.get(0).isEmptyGrade() || list.get(0).getGrade() == null) {
                continue;
            }
            Grade g = list.get(0);
            if (total == null) {
                total = new Grade(0, g.getGrade(), g.getTotal() == null ? 0.0 : g.getTotal());
            } else {
                total.addGrade(g);
                total.addTotal(g.getTotal() == null ? 0.0 : g.getTotal());
            }
        }
        return total == null ? EmptyGrade.getEmptyGrade() : total;
    }
}

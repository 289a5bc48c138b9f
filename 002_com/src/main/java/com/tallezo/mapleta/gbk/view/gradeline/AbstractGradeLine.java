package com.tallezo.mapleta.gbk.view.gradeline;

import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the grades of a line by column id. Each column holds a list of grades, one per attempt
 * shown, in the order they were added.
 */
public abstract class AbstractGradeLine implements IGradeLine {

    /**
     * The grades of one column of a line.
     */
    public static class GradeWrapper {
        private Long id;
        private List<Grade> grades;
        private int attempts;

        /**
         * A column without grades gets one empty grade, so getGrades().get(0) always exists, and
         * 0 attempts.
         */
        public GradeWrapper(Long id, List<Grade> grades) {
            this.id = id;
            if (grades == null || grades.isEmpty()) {
                this.grades = new ArrayList<Grade>();
                this.grades.add(EmptyGrade.getEmptyGrade());
                this.attempts = 0;
            } else {
                this.grades = grades;
                this.attempts = grades.size();
            }
        }

        /**
         * The column id.
         */
        public Long getId() {
            return id;
        }

        public List<Grade> getGrades() {
            return grades;
        }

        /**
         * The first grade of the column, the one the table shows.
         */
        public Grade getGrade() {
            return grades.get(0);
        }

        /**
         * The number of grades the column holds; 0 for a column without grades.
         */
        public int getAttempts() {
            return attempts;
        }
    }

    protected UserData user;
    protected Integer classId;
    protected String className;
    /**
     * Column ids in display order.
     */
    protected List<Long> order = new ArrayList<Long>();
    protected Map<Long, List<Grade>> gradesMap = new HashMap<Long, List<Grade>>();
    protected int maxAttempts = 0;

    public AbstractGradeLine(UserData user, Integer classId, String className) {
        this.user = user;
        this.classId = classId;
        this.className = className;
    }

    public void setOrder(List<Long> order) {
        this.order = order;
    }

    public UserData getUser() {
        return user;
    }

    public Integer getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public List<GradeWrapper> getGrades() {
        List<GradeWrapper> list = new ArrayList<GradeWrapper>();
        for (Long id : order) {
            list.add(new GradeWrapper(id, gradesMap.get(id)));
        }
        return list;
    }

    /**
     * Gets the grades of one column, or null when the column has none on this line.
     */
    public List<Grade> getGrades(Long id) {
        return gradesMap.get(id);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }
}

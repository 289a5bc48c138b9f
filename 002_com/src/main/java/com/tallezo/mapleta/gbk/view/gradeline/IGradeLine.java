package com.tallezo.mapleta.gbk.view.gradeline;

import com.tallezo.mapleta.gbk.view.grade.Grade;

import java.util.List;

/**
 * One row of a grade table: a user in a class, with grades in the table's columns.
 */
public interface IGradeLine {

    /**
     * Sets the column ids, in the order getGrades gives the columns. The table hands every line
     * the same list.
     */
    public void setOrder(List<Long> order);

    public UserData getUser();

    /**
     * The class of this line, or null when the table does not tell classes apart.
     */
    public Integer getClassId();

    public String getClassName();

    /**
     * The grades of this line, one wrapper per column in column order.
     */
    public List<AbstractGradeLine.GradeWrapper> getGrades();

    /**
     * The most grades any column of this line holds.
     */
    public int getMaxAttempts();

    /**
     * The total of this line, an empty grade when it holds none.
     */
    public Grade getTotal();
}

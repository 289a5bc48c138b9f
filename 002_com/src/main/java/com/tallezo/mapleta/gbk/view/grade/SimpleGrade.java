package com.tallezo.mapleta.gbk.view.grade;

/**
 * A score and the points it is out of.
 */
public class SimpleGrade {
    /**
     * The score, null when there is none.
     */
    protected Float grade;
    /**
     * The points the score is out of.
     */
    protected Double total;

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Tells whether this grade stands for no attempt.
     */
    public boolean isEmptyGrade() {
        return grade == null;
    }
}

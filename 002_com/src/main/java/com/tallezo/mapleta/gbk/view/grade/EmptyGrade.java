package com.tallezo.mapleta.gbk.view.grade;

/**
 * The grade of a cell without an attempt. It holds no score, formats as the empty grade label key,
 * and adding to it leaves it empty.
 */
public class EmptyGrade extends Grade {

    private EmptyGrade() {
        super(null, null, null);
    }

    /**
     * Returns a new empty grade. Each call gives its own instance, so a caller may change it
     * without touching the empty grades of other cells.
     */
    public static EmptyGrade getEmptyGrade() {
        return new EmptyGrade();
    }

    @Override
    public boolean isEmptyGrade() {
        return true;
    }

    @Override
    public void add(Grade g) {
    }

    @Override
    public void addGrade(Grade g) {
    }

    @Override
    public void addGrade(Float grade) {
    }

    @Override
    public void addTotal(Grade g) {
    }

    @Override
    public void addTotal(Double total) {
    }

    @Override
    public String toString(int gradeStyle) {
        return NO_ATTEMPT;
    }

    @Override
    public String toString() {
        return NO_ATTEMPT;
    }

    @Override
    public String getLetter() {
        return NO_ATTEMPT;
    }

    @Override
    public String getPercent() {
        return NO_ATTEMPT;
    }

    /**
     * An empty grade has no percentage; 0 is returned so numeric sorts put it with the lowest.
     */
    @Override
    public Float getNormalizedGrade() {
        return 0.0f;
    }
}

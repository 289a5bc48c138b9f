package com.tallezo.mapleta.gradebook.logic.data;

import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;

/**
 * Turns the query rows of a table into cells; a table's action hands its factory to the tile that
 * builds the rows.
 */
public interface DataWrapperFactory {

    /**
     * @param style
     *            the result type of the search form (0 best, 1 average, 2 last, 3 all)
     * @param data
     *            the query row, or null when there is none
     * @param policy
     *            the policy giving the letter grades
     * @return the cell, never null
     */
    public DataWrapper getDataWrapper(int style, Object[] data, LetterGradePolicy policy);
}

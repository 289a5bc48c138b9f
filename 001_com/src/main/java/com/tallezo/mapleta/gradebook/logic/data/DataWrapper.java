package com.tallezo.mapleta.gradebook.logic.data;

import java.util.Date;

/**
 * One cell of a gradebook table: a score with its attempt details, whatever the record behind it
 * (a test record, an aggregate row, a question group, a total). Percentages are fractions, so 8
 * of 10 points gives 0.8.
 */
public interface DataWrapper {

    /**
     * @return the points scored
     */
    public double getScore();

    /**
     * @return the score as a fraction of the total points
     */
    public double getPercentage();

    /**
     * @return the letter grade of the percentage
     */
    public String getLetterGrade();

    /**
     * @return 0 for no record, 1 for a finished attempt, 2 for an active attempt and 3 for an
     *         aggregate of several attempts
     */
    public int getCompletionStatus();

    /**
     * @return the start of the attempt, or null
     */
    public Date getStart();

    /**
     * @return the end of the attempt, or null
     */
    public Date getEnd();

    /**
     * @return the length of the attempt in milliseconds
     */
    public Long getDuration();

    /**
     * @return the number of attempts behind the cell
     */
    public int getNumAttempts();

    /**
     * @return the points the score is out of
     */
    public double getTotalPoints();
}

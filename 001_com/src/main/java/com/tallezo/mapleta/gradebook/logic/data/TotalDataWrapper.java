package com.tallezo.mapleta.gradebook.logic.data;

import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;

/**
 * The total cell of a row: the sum of the row's scores out of the sum of its total points.
 */
public class TotalDataWrapper extends EmptyDataWrapper {

    private double total;
    private double totalPoints;
    private LetterGradePolicy policy;

    public TotalDataWrapper(double total, double totalPoints, LetterGradePolicy policy) {
        this.total = total;
        this.totalPoints = totalPoints;
        this.policy = policy;
    }

    @Override
    public double getScore() {
        return total;
    }

    /**
     * A total out of 0 points gives NaN.
     */
    @Override
    public double getPercentage() {
        return (totalPoints == 0.0) ? Double.NaN : total / totalPoints;
    }

    @Override
    public String getLetterGrade() {
        return policy.getGrade(getPercentage());
    }

    /**
     * A total sums several records, so it counts as an aggregate.
     */
    @Override
    public int getCompletionStatus() {
        return 3;
    }

    @Override
    public double getTotalPoints() {
        return totalPoints;
    }
}

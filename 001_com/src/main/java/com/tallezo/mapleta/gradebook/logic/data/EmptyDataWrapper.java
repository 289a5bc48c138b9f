package com.tallezo.mapleta.gradebook.logic.data;

import java.util.Date;

/**
 * A cell without a record: no score, no dates, no attempts, completion status 0. Wrappers of
 * partial data extend it and override what they know.
 */
public class EmptyDataWrapper implements DataWrapper {

    public double getScore() {
        return 0;
    }

    public double getPercentage() {
        return 0;
    }

    public String getLetterGrade() {
        return "";
    }

    public int getCompletionStatus() {
        return 0;
    }

    public Date getStart() {
        return null;
    }

    public Date getEnd() {
        return null;
    }

    public Long getDuration() {
        return 0L;
    }

    public int getNumAttempts() {
        return 0;
    }

    public double getTotalPoints() {
        return 0;
    }
}

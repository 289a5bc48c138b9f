package com.tallezo.mapleta.gbk.view.grade;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Object representing a users grade to an assessment
 * 
 */
public class Grade extends SimpleGrade implements IGradeData, Cloneable {
    /**
     * Constant for no grade
     */
    protected static final String NO_ATTEMPT = "label.decorator.number.empty";

    /**
     * Enumeration for Grade Styles.
     * 
     */
    public enum GRADE_TYPES {
        NUMERIC,
        LETTER ,
        PERCENTAGE
    }

    /**
     * Assessment record ID.
     */
    protected Integer id = null;
    /**
     * Start time
     */
    protected Date start;
    /**
     * End time
     */
    protected Date end;
    /**
     * Number of attempts
     */
    protected int attempts;
    /**
     * Time it took to take the test
     */
    protected Long duration;
    /**
     * The assignment for these grades
     */
    protected String assignmentName;
    /**
     * The assignment record ID related to this grade
     */
    protected Integer assignmentId;
    /**
     * Flag to determine if the record is from an active assignment
     */
    protected boolean active;
    /**
     * Indicates if the assignment is fully graded.
     */
    protected boolean fullyGraded;
    /**
     * External data attached to this grade.
     */
    protected String externalData = "";

    /**
     * Passing score for this grade
     */
    protected Float passingScore;

    /**
     * Student status
     */
    protected int activityStatus = 1;

    /**
     * Creates a Grade object with default attributes
     * 
     * @param id
     *            of assessment record
     * @param grade
     *            value. Null for no etest taken
     * @param total
     */
    public Grade(Integer id, Float grade, Double total) {
        this.id = id;
        this.grade = grade;
        this.total = total;
    }

    /**
     * This class always holds a grade, so it never reports itself as empty.
     */
    public boolean isEmptyGrade() {
        return false;
    }

    /**
     * Adds a grade and total to this grade
     * 
     * @param g
     */
    public void add(Grade g) {
        // Score and total are added together so the pair stays consistent; for example, 3 of 5
        // plus 4 of 5 gives 7 of 10.
        addGrade(g);
        addTotal(g);
    }

    /**
     * Adds a valid grade to this grade
     * 
     */
    public void addGrade(Grade g) {
        this.grade = this.grade + g.getGrade();
    }

    /**
     * Adds a valid grade to this grade
     * 
     */
    public void addGrade(Float grade) {
        this.grade = this.grade + grade;
    }

    /**
     * Adds the total of another grade to this grade
     */
    public void addTotal(Grade g) {
        this.total = this.total + g.getTotal();
    }

    /**
     * Adds a total to the current total
     */
    public void addTotal(Double total) {
        this.total = this.total + total;
    }

    /**
     * Get a grade String based on the grade style
     * 
     * @param gradeStyle
     * @return gradeString
     */
    public String toString(int gradeStyle) {
        // Style 1 gives a percentage, style 2 gives a letter, and any other value gives the plain
        // number.
        switch (gradeStyle) {
        case 1:
            return getPercent();
        case 2:
            return getLetter();
        default:
            return toString();
        }
    }

    /**
     * Returns the grade formatted as a string.
     * If it can't be formatted, the empty grade label key is returned
     * 
     * @return score as a string
     */
    public String toString() {
        try {
            // The pattern allows at most two decimals and drops trailing zeros: 7.456 gives "7.46"
            // and 7.0 gives "7".
            DecimalFormat df = new DecimalFormat("0.##");
            String formatted = df.format(getGrade());
            return formatted;
        } catch (IllegalArgumentException nfe) {
            return NO_ATTEMPT;
        }
    }

    /**
     * Returns the string value for a letter grade.
     * If it can't be computed, the empty grade label key is returned
     * 
     * @return score as a letter grade
     */
    public String getLetter() {
        try {
            // The ratio passed is a fraction, not a percent: 18 of 24 passes 0.75 to the letter
            // policy. Any exception, such as from a null grade or total, yields the empty label
            // key.
            Double perc = (getGrade().floatValue() / getTotal());
            return GradePolicy.getLetterPolicy().getGrade(perc);
        } catch (Exception ex) {
            return NO_ATTEMPT;
        }
    }

    /**
     * Returns the score of this grade as a percentage
     * If it can't be computed, the empty grade label key is returned
     * 
     * @return score as a percentage
     */
    public String getPercent() {
        try {
            Double perc = (getGrade().floatValue() / getTotal());
            // The percent pattern multiplies by 100 and uses the default locale, so 0.75 becomes
            // "75%".
            MessageFormat msg = new MessageFormat("{0,number,percent}");
            return msg.format(new Object[] { perc });
        } catch (Exception ex) {
            return NO_ATTEMPT;
        }
    }

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    /**
     * 
     * @return the date/time the assessment was started, null if no etest was
     *         taken
     */
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * 
     * @return the date/time the assessment was ended, null if no etest was
     *         taken
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Returns the system time zone used for this grade's dates.
     */
    public TimeZone getTimeZone() {
        // The zone comes from system configuration, so every grade shares the same one.
        return SystemConf.getTimeZone();
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * 
     * @return number of attempts taken for this given assessment
     */
    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * 
     * @return the duration of the users assessment, null if no attempt was
     *         made
     */
    public String getDuration() {
        if (duration == null) {
            return null;
        }
        // Integer division drops the seconds, so any duration under a minute gives totalMin 0.
        long totalMin = duration / (1000 * 60); // Take the number of
        // milliseconds, divide it by
        // milliseconds in a minute
        long min = totalMin % 60; // Take the number of minutes and divide by
        // the minutes in an hour and the modulus is
        // the minutes in that last hour
        long hr = (totalMin / 60) % 24; // Take the number of minutes and divide
        // down to hours, then divide by the hours
        // in a day, the modulus is what is left
        // over in hours
        long days = totalMin / (60 * 24); // Just take total minutes and divide

        // by 60 minutes in an hour and 24 hours
        // in a day.
        Long[] data = new Long[] { days, hr, min, totalMin };
        // Construct the data, Outputs number of days {0}, hours {1}, minutes
        // {2}, totalMin {3}
        String msgFmt = "{0,choice,0#|0<{0,number} days} {1,choice,0#|0<{1,number} hrs} {2,choice,0#|0<{2,number} min} {3,choice,0#0 min|0<}";
        // Each choice prints nothing for zero, so only the non-zero parts appear. The last part
        // prints "0 min" only when totalMin is 0. For example, 5,400,000 ms gives totalMin 90, hr
        // 1 and min 30, and formats as " 1 hrs 30 min ".
        MessageFormat msg = new MessageFormat(msgFmt);
        return msg.format(data);
    }

    /**
     * Gets the duration in milliseconds
     * 
     * @return duration in milliseconds
     */
    public Long getDurationLong() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Clones this grade
     * 
     * @return Grade cloned grade
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same mutable Date objects.
        return super.clone();
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;    
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getNormalizedGrade() {
        // A zero total returns 0 instead of dividing. Otherwise the result is a percent: 45 of 60
        // gives 75.0.
        if(getTotal().doubleValue() == 0)
            return(0.0f);
        return new Float((getGrade().floatValue()/getTotal().doubleValue())*100);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFullyGraded() {
        return fullyGraded;
    }

    public void setFullyGraded(boolean fullyGraded) {
        this.fullyGraded = fullyGraded;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName) {
        this.assignmentName = assignmentName;
    }

    public Integer getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Integer assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getExternalData() {
		return externalData;
	}

	public void setExternalData(String externalData) {
		// Null is stored as "", so getExternalData never returns null.
		this.externalData = externalData == null ? "" : externalData;
	}

    public Float getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(Float passingScore) {
        this.passingScore = passingScore;
    }
}

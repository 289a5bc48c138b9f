package com.tallezo.mapleta.gradebook.logic;

/**
 * Describes one column of a gradebook table for the view: the row property holding its cells
 * ("col0", "col1", ...), its title, the assignment (and question group) it shows, its points and
 * weighting (a fraction, so 25% is 0.25), and the summary figures of the column.
 */
public class ColumnNameBean {

    private String propertyName;
    private String title;
    private int actionId;
    private long assignmentId;
    private int quGroup;
    private int quGroupSize;
    private int quRef;
    private String quMode;
    private double totalPoints;
    private double weighting;
    private int numAttempts;
    private double aveScore;
    private double aveNumAttempts;
    private String policy;
    private String date;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the action the column title links to
     */
    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public int getQuGroup() {
        return quGroup;
    }

    public void setQuGroup(int quGroup) {
        this.quGroup = quGroup;
    }

    public int getQuGroupSize() {
        return quGroupSize;
    }

    public void setQuGroupSize(int quGroupSize) {
        this.quGroupSize = quGroupSize;
    }

    public int getQuRef() {
        return quRef;
    }

    public void setQuRef(int quRef) {
        this.quRef = quRef;
    }

    public String getQuMode() {
        return quMode;
    }

    public void setQuMode(String quMode) {
        this.quMode = quMode;
    }

    public double getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(double totalPoints) {
        this.totalPoints = totalPoints;
    }

    public double getWeighting() {
        return weighting;
    }

    public void setWeighting(double weighting) {
        this.weighting = weighting;
    }

    public int getNumAttempts() {
        return numAttempts;
    }

    public void setNumAttempts(int numAttempts) {
        this.numAttempts = numAttempts;
    }

    public double getAveScore() {
        return aveScore;
    }

    public void setAveScore(double aveScore) {
        this.aveScore = aveScore;
    }

    public double getAveNumAttempts() {
        return aveNumAttempts;
    }

    public void setAveNumAttempts(double aveNumAttempts) {
        this.aveNumAttempts = aveNumAttempts;
    }

    /**
     * @return the row property holding the column's feedback policy marker
     */
    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     * @return the row property holding the column's feedback date
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

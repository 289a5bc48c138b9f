package com.webct.platform.sdk.gradebook;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): a column of a section's
 * gradebook. The id is given by the gradebook when the column is created (0 before).
 */
public class SectionColumnVO {

    private long id;
    private int type;
    private String label;
    private boolean gradeColumn;
    private double maxValue;
    private int decimalScale;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the column type, GradeBookSDKUtils.NUMERIC_COLUMN for a numeric column
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isGradeColumn() {
        return gradeColumn;
    }

    public void setGradeColumn(boolean gradeColumn) {
        this.gradeColumn = gradeColumn;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public int getDecimalScale() {
        return decimalScale;
    }

    public void setDecimalScale(int decimalScale) {
        this.decimalScale = decimalScale;
    }
}

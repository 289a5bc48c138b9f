package com.tallezo.mapleta.gbk.view.grade;

/**
 * Maps the fraction of points a grade earned to a letter.
 */
public class GradePolicy {

    private static final GradePolicy LETTER_POLICY = new GradePolicy(
            new double[] { 0.9, 0.8, 0.7, 0.6 }, new String[] { "A", "B", "C", "D", "F" });

    /**
     * Lowest fractions of each letter, from the highest letter down.
     */
    private double[] limits;
    /**
     * One letter per limit, plus the letter for anything below the last limit.
     */
    private String[] letters;

    private GradePolicy(double[] limits, String[] letters) {
        this.limits = limits;
        this.letters = letters;
    }

    /**
     * The letter policy: A from 90%, B from 80%, C from 70%, D from 60%, F below.
     */
    public static GradePolicy getLetterPolicy() {
        return LETTER_POLICY;
    }

    /**
     * Gets the letter for a fraction of the total, e.g. 0.75 gives "C".
     *
     * @param fraction score divided by total, not a percent
     * @return the letter
     */
    public String getGrade(Double fraction) {
        // NaN, from a zero total, compares below every limit and gets the last letter
        for (int i = 0; i < limits.length; i++) {
            if (fraction.doubleValue() >= limits[i]) {
                return letters[i];
            }
        }
        return letters[letters.length - 1];
    }
}

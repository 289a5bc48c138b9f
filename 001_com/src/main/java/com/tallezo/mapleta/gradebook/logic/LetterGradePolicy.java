package com.tallezo.mapleta.gradebook.logic;

/**
 * Maps a score fraction to a letter grade: A from 0.9, B from 0.8, C from 0.7, D from 0.6 and F
 * below. For example, 8.5 of 10 points (0.85) gives "B".
 */
public class LetterGradePolicy {

    private static final LetterGradePolicy POLICY = new LetterGradePolicy();

    private static final double[] LOWER_LIMITS = { 0.9, 0.8, 0.7, 0.6 };
    private static final String[] GRADES = { "A", "B", "C", "D" };
    private static final String FAILING_GRADE = "F";

    /**
     * @return the policy the gradebook uses
     */
    public static LetterGradePolicy getPolicy() {
        return POLICY;
    }

    /**
     * @param fraction
     *            the score as a fraction of the total points
     * @return the letter grade, or an empty string when the fraction is not a number (a score out
     *         of 0 points)
     */
    public String getGrade(double fraction) {
        if (Double.isNaN(fraction)) {
            return "";
        }
        for (int i = 0; i < LOWER_LIMITS.length; i++) {
            if (fraction >= LOWER_LIMITS[i]) {
                return GRADES[i];
            }
        }
        return FAILING_GRADE;
    }
}

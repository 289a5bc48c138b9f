package configureTest.criterion;

/**
 * The words of an advanced-policy criterion: "a student [has | has not] [keyword] [assignment]".
 * A policy row stores the has/has-not choice as a flag and the keyword as its index in KEYWORDS.
 */
public class Criterion {

    public static final String HAS = "has";

    public static final String HAS_NOT = "has not";

    /** Index 0: the student has a graded attempt at the assignment. */
    public static final int TAKEN = 0;

    /** Index 1: the student has a passing grade in the assignment. */
    public static final int PASSED = 1;

    public static final String[] KEYWORDS = { "taken", "passed" };
}

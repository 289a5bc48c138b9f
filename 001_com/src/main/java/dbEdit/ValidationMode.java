package dbEdit;

/**
 * How the question bank a validation checks is used once it passes: REPLACE puts it in place of
 * the bank being edited.
 */
public enum ValidationMode {
    REPLACE
}

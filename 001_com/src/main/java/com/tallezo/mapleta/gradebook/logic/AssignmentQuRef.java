package com.tallezo.mapleta.gradebook.logic;

/**
 * Names a column of the assignment question-group table: a question group of an assignment, or
 * one question of the group. A negative question reference stands for the whole group. Two
 * references are equal when they name the same group or question, so a reference serves as a
 * tabulator key.
 */
public class AssignmentQuRef {

    private long assignmentId;
    private int quGroup;
    private int quRef;

    /**
     * A reference to a whole question group.
     * 
     * @param assignmentId
     *            the assignment id
     * @param quGroup
     *            the zero-based position of the group in the assignment
     */
    public AssignmentQuRef(long assignmentId, int quGroup) {
        this.assignmentId = assignmentId;
        this.quGroup = quGroup;
        this.quRef = -1;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public int getQuGroup() {
        return quGroup;
    }

    public int getQuRef() {
        return quRef;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssignmentQuRef)) {
            return false;
        }
        AssignmentQuRef other = (AssignmentQuRef) o;
        return assignmentId == other.assignmentId && quGroup == other.quGroup && quRef == other.quRef;
    }

    @Override
    public int hashCode() {
        return (int) (assignmentId ^ (assignmentId >>> 32)) * 31 * 31 + quGroup * 31 + quRef;
    }

    /**
     * The column title, numbered from 1: "Q2" for the second group, "Q2.3" for the third question
     * of that group.
     */
    @Override
    public String toString() {
        StringBuilder title = new StringBuilder("Q").append(quGroup + 1);
        if (quRef >= 0) {
            title.append('.').append(quRef + 1);
        }
        return title.toString();
    }
}

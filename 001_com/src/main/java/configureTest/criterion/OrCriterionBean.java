package configureTest.criterion;

import java.io.Serializable;

/**
 * One row of an advanced-policy criterion as the editor shows it: the index in the has list
 * (0 "has", 1 "has not"), the index in Criterion.KEYWORDS and the assignment it refers to.
 */
public class OrCriterionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int hasIndex;
    private int keywordIndex;
    private long assignmentId;

    public int getHasIndex() {
        return hasIndex;
    }

    public void setHasIndex(int hasIndex) {
        this.hasIndex = hasIndex;
    }

    public int getKeywordIndex() {
        return keywordIndex;
    }

    public void setKeywordIndex(int keywordIndex) {
        this.keywordIndex = keywordIndex;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }
}

package com.tallezo.mapleta.gbk.view.gradeTable;

/**
 * Key of a grade line: a user, and the class when the table tells classes apart.
 */
public class UserClass {
    private Long userId;
    private Long classId;

    public UserClass(Long userId, Long classId) {
        this.userId = userId;
        this.classId = classId;
    }

    /**
     * A key without a class.
     */
    public UserClass(Long userId) {
        this(userId, null);
    }

    public Long getUserId() {
        return userId;
    }

    public Long getClassId() {
        return classId;
    }

    public boolean equals(Object o) {
        if (!(o instanceof UserClass)) {
            return false;
        }
        UserClass uc = (UserClass) o;
        return (userId == null ? uc.userId == null : userId.equals(uc.userId))
                && (classId == null ? uc.classId == null : classId.equals(uc.classId));
    }

    public int hashCode() {
        return (userId == null ? 0 : userId.hashCode()) * 31 + (classId == null ? 0 : classId.hashCode());
    }
}

package com.tallezo.mapleta.session;

/**
 * The built-in roles. The ordinal of each role is its id in the roleprivileges table, and its
 * name (toString) is the role name stored there: UNSET 0, ADMINISTRATOR 1, INSTRUCTOR 2,
 * PROCTOR 3, STUDENT 4, GUEST 5.
 * <p>
 * From low to high the ranks used by atLeast are student, proctor, instructor, administrator;
 * UNSET and GUEST rank below them all.
 */
public enum Role {
    UNSET,
    ADMINISTRATOR,
    INSTRUCTOR,
    PROCTOR,
    STUDENT,
    GUEST;

    /**
     * The roles by id, for code that compares role ids with the ordinal of a mapping.
     * RoleMapping.X.ordinal() equals Role.X.getRoleOrdinal().
     */
    public enum RoleMapping {
        UNSET,
        ADMINISTRATOR,
        INSTRUCTOR,
        PROCTOR,
        STUDENT,
        GUEST
    }

    /**
     * The id of this role in the roleprivileges table.
     */
    public int getRoleOrdinal() {
        return ordinal();
    }

    /**
     * True when this role ranks at or above the given role.
     */
    public boolean atLeast(Role role) {
        return rank() >= role.rank();
    }

    private int rank() {
        switch (this) {
            case STUDENT:
                return 0;
            case PROCTOR:
                return 1;
            case INSTRUCTOR:
                return 2;
            case ADMINISTRATOR:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Returns the role with the given name, in any case, or with the given id as a number, e.g.
     * "instructor" or "2". Anything else, null included, gives UNSET.
     */
    public static Role getRole(String role) {
        if (role == null) {
            return UNSET;
        }
        String value = role.trim();
        for (Role r : values()) {
            if (r.name().equalsIgnoreCase(value)) {
                return r;
            }
        }
        try {
            return getRole(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return UNSET;
        }
    }

    /**
     * Returns the role with the given id, or UNSET when no built-in role has it.
     */
    public static Role getRole(int roleOrdinal) {
        if (roleOrdinal >= 0 && roleOrdinal < values().length) {
            return values()[roleOrdinal];
        }
        return UNSET;
    }
}

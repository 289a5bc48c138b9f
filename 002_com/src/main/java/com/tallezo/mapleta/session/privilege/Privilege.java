package com.tallezo.mapleta.session.privilege;

import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.session.Role;

/**
 * The user and class privileges a profile holds in the privileges table, one flag each.
 */
public enum Privilege {
    VIEW_USER,
    MODIFY_USER,
    INSERT_USER,
    DELETE_USER,
    VIEW_CLASS,
    MODIFY_CLASS,
    INSERT_CLASS,
    DELETE_CLASS;

    /**
     * Returns new privileges holding the defaults of the named role, as the roleprivileges table
     * is seeded: an administrator has every privilege; an instructor all but the two deletes; a
     * proctor views users and classes; a student or guest views classes; any other name gets
     * none. The role of the result is not set.
     *
     * @param role the role name, e.g. Role.INSTRUCTOR.toString(); the case is ignored
     */
    public static PrivilegesDTO getDefaultPrivilegesForRole(String role) {
        PrivilegesDTO dto = new PrivilegesDTO();
        for (Privilege privilege : values()) {
            privilege.set(dto, privilege.isDefaultFor(Role.getRole(role)));
        }
        return dto;
    }

    private boolean isDefaultFor(Role role) {
        switch (role) {
            case ADMINISTRATOR:
                return true;
            case INSTRUCTOR:
                return this != DELETE_USER && this != DELETE_CLASS;
            case PROCTOR:
                return this == VIEW_USER || this == VIEW_CLASS;
            case STUDENT:
            case GUEST:
                return this == VIEW_CLASS;
            default:
                return false;
        }
    }

    private void set(PrivilegesDTO dto, boolean value) {
        switch (this) {
            case VIEW_USER:
                dto.setViewuser(value);
                break;
            case MODIFY_USER:
                dto.setModifyuser(value);
                break;
            case INSERT_USER:
                dto.setInsertuser(value);
                break;
            case DELETE_USER:
                dto.setDeleteuser(value);
                break;
            case VIEW_CLASS:
                dto.setViewclass(value);
                break;
            case MODIFY_CLASS:
                dto.setModifyclass(value);
                break;
            case INSERT_CLASS:
                dto.setInsertclass(value);
                break;
            case DELETE_CLASS:
                dto.setDeleteclass(value);
                break;
        }
    }
}

package com.tallezo.mapleta.roleprivileges;

import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

import java.io.Serializable;

/**
 * What a role may do inside a class. Roles carry no flags of their own for these, so they follow
 * from the role type and the class flags of the role: viewing questions is granted to every
 * administrator and faculty role (administrator, instructor, proctor), editing assignments to
 * those of them that may also edit classes (administrator, instructor). Student roles get
 * neither.
 */
public enum ClassPrivilege implements Privilege, Serializable {
    VIEW_QUESTION,
    EDIT_ASSIGNMENT;

    @Override
    public boolean hasPrivilege(RolePrivilegesDTO rolePrivilegeDTO) {
        if (rolePrivilegeDTO == null || rolePrivilegeDTO.isStudentRole()) {
            return false;
        }
        switch (this) {
            case VIEW_QUESTION:
                return true;
            case EDIT_ASSIGNMENT:
                return rolePrivilegeDTO.isAdminRole() || rolePrivilegeDTO.isEditClass();
            default:
                return false;
        }
    }
}

/*
 * Names the system-wide privileges a role can hold and answers, for each one, whether a given role
 * grants it. Each constant is tied to one boolean getter on RolePrivilegesDTO through the switch
 * in hasPrivilege. A check therefore reads only the role passed in and keeps no state of its own,
 * so the same constant can be tested against a system role or a class role.
 */
package com.tallezo.mapleta.roleprivileges;

import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

import java.io.Serializable;

public enum SystemPrivilege implements Privilege, Serializable {
    VIEW_USER,
    EDIT_USER,
    CREATE_USER,
    DELETE_USER,
    VIEW_CLASS,
    EDIT_CLASS,
    CREATE_CLASS,
    DELETE_CLASS,
    VIEW_ROLE,
    EDIT_ROLE,
    CREATE_ROLE,
    DELETE_ROLE,
    VIEW_SYSTEM_STATUS,
    VIEW_SYSTEM_SETTINGS,
    EDIT_SYSTEM_SETTINGS,
    VIEW_USER_FIELDS,
    EDIT_USER_FIELDS,
    VIEW_ACTIVE_USERS,
    EDIT_ACTIVE_USERS,
    VIEW_LOG_UTILITY,
    VIEW_USAGE,
    EDIT_LTI;
    
    /**
     * Each constant reads its own flag from the given role. A null role throws
     * NullPointerException for every constant, since each case calls a getter on it.
     */
    @Override
    public boolean hasPrivilege(RolePrivilegesDTO rolePrivilegeDTO) {
        switch (this) {
            case VIEW_USER:
                return rolePrivilegeDTO.isViewUser();
            case EDIT_USER:
                return rolePrivilegeDTO.isEditUser();
            case CREATE_USER:
                return rolePrivilegeDTO.isCreateUser();
            case DELETE_USER:
                return rolePrivilegeDTO.isDeleteUser();
            case VIEW_CLASS:
                return rolePrivilegeDTO.isViewClass();
            case EDIT_CLASS:
                return rolePrivilegeDTO.isEditClass();
            case CREATE_CLASS:
                return rolePrivilegeDTO.isCreateClass();
            case DELETE_CLASS:
                return rolePrivilegeDTO.isDeleteClass();
            case VIEW_ROLE:
                return rolePrivilegeDTO.isViewRole();
            case EDIT_ROLE:
                return rolePrivilegeDTO.isEditRole();
            case CREATE_ROLE:
                return rolePrivilegeDTO.isCreateRole();
            case DELETE_ROLE:
                return rolePrivilegeDTO.isDeleteRole();
            case VIEW_SYSTEM_STATUS:
                return rolePrivilegeDTO.isViewSystemStatus();
            case VIEW_SYSTEM_SETTINGS:
                return rolePrivilegeDTO.isViewSystemSettings();
            case EDIT_SYSTEM_SETTINGS:
                return rolePrivilegeDTO.isEditSystemSettings();
            case VIEW_USER_FIELDS:
                return rolePrivilegeDTO.isViewUserFields();
            case EDIT_USER_FIELDS:
                return rolePrivilegeDTO.isEditUserFields();
            case VIEW_ACTIVE_USERS:
                return rolePrivilegeDTO.isViewActiveUsers();
            case EDIT_ACTIVE_USERS:
                return rolePrivilegeDTO.isEditActiveUsers();
            case VIEW_LOG_UTILITY:
                return rolePrivilegeDTO.isViewLogUtility();
            case VIEW_USAGE:
                return rolePrivilegeDTO.isViewUsage();
            case EDIT_LTI:
            	return rolePrivilegeDTO.isEditLti();
            // No current constant reaches this branch. A constant added without its own case lands
            // here and is denied.
            default:
                return false;
        }
    }
}

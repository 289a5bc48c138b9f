package com.tallezo.mapleta.roleprivileges;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.session.Role;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The stored privileges of the built-in roles.
 */
public final class RolePrivileges {

    private static Log logger = LogFactory.getLog(RolePrivileges.class);

    private RolePrivileges() {
    }

    /**
     * The role given to a user in a class where the user holds no role.
     */
    public static RolePrivilegesDTO getGuest() {
        return getRolePrivileges(Role.GUEST);
    }

    public static RolePrivilegesDTO getAdministrator() {
        return getRolePrivileges(Role.ADMINISTRATOR);
    }

    /**
     * Reads the role from the roleprivileges table on each call, so edits of the role are seen
     * at once. When it cannot be read, a role with the id and name of the given role and no
     * privileges stands in for it (roles are equal by id).
     */
    public static RolePrivilegesDTO getRolePrivileges(Role role) {
        RolePrivilegesDTO dto = null;
        try {
            dto = ServiceFactory.rolePrivilegesService().findByTheId(role.getRoleOrdinal());
        } catch (Exception e) {
            logger.error("Cannot read the privileges of role " + role, e);
        }
        if (dto == null) {
            dto = new RolePrivilegesDTO();
            dto.setId(role.getRoleOrdinal());
            dto.setName(role.toString());
        }
        return dto;
    }
}

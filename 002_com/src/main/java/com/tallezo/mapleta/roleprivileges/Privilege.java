package com.tallezo.mapleta.roleprivileges;

import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

/**
 * A privilege a role may grant: SystemPrivilege for the system-wide flags of a role,
 * ClassPrivilege for what a role may do inside a class.
 */
public interface Privilege {

    /**
     * True when the given role grants this privilege.
     */
    public boolean hasPrivilege(RolePrivilegesDTO rolePrivilegeDTO);
}

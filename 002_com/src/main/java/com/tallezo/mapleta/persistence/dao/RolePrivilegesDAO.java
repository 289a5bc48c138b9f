package com.tallezo.mapleta.persistence.dao;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.RolePrivilegesDTO}: the roles with their
 * privileges.
 */
public interface RolePrivilegesDAO extends GenericDAO {
}

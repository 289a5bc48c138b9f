package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * DAO interface for {@link RoleDTO}: the id and name of each role in the roleprivileges table.
 */
public interface RoleDAO extends GenericDAO {

    /**
     * Returns the role with exactly the given name, or null when there is none.
     */
    public RoleDTO findByName(String name) throws DAOException;
}

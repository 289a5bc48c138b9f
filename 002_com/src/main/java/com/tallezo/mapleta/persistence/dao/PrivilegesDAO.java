package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;

/**
 * DAO interface for {@link PrivilegesDTO}: the role and privileges of each user, keyed by the
 * user's id.
 */
public interface PrivilegesDAO extends GenericDAO {

    /**
     * Returns the privileges of the user, or null when the user has none stored.
     */
    public PrivilegesDTO findByUserId(long userId) throws DAOException;

    /**
     * Deletes the privileges of the user; returns the number of rows deleted.
     */
    public int deleteByUserId(long userId) throws DAOException;
}

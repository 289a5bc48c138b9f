package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

/**
 * Permissions given to students for single assignments of a class.
 */
public interface StudentAssignmentPermissionsDAO extends GenericDAO
{
    public int deleteByUserId(long userId) throws DAOException;
}

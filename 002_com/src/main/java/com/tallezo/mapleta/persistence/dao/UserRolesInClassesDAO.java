package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;

import java.util.List;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO}: the roles users hold
 * in classes. Dropped memberships are returned too unless a method says otherwise.
 */
public interface UserRolesInClassesDAO extends GenericDAO {

    /**
     * The membership of the user in the class, or null.
     */
    public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws DAOException;

    /**
     * The memberships in the class with the given role, ordered by user id.
     */
    public List<UserRolesInClassesDTO> findByRoleInClass(long classId, long roleId) throws DAOException;

    /**
     * The memberships in the class of the given users; with activeOnly, dropped ones are left out.
     * An empty array gives an empty list.
     */
    public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId, boolean activeOnly) throws DAOException;
}

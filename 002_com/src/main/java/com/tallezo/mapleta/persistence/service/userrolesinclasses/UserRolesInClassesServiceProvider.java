/*
 * Manages the roles users hold in classes on top of a UserRolesInClassesDAO. Lookups go straight
 * to the DAO, with DAOException rewrapped as ServiceProviderException. findInstructor filters
 * findByRoleInClass in memory. addProfilesToClass and grantRole look up each membership, create a
 * DTO when there is none, then save it. removeProfileFromClass deletes through the inherited
 * delete, using only the user and class ids.
 */
package com.tallezo.mapleta.persistence.service.userrolesinclasses;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.UserRolesInClassesDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;

import java.util.List;

/**
 * Service layer over UserRolesInClassesDAO.
 */
public class UserRolesInClassesServiceProvider extends BaseServiceProvider implements IUserRolesInClassesServiceProvider {

	/**
	 * Assigned only in setDAO, whose cast throws ClassCastException for any other DAO type.
	 */
	private UserRolesInClassesDAO dao;

	public UserRolesInClassesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (UserRolesInClassesDAO) dao;
	}

	public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws ServiceProviderException {
		try {
			return dao.findUserInClass(classId, userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<UserRolesInClassesDTO> findByRoleInClass(long classId, short roleId) throws ServiceProviderException {
		try {
			return dao.findByRoleInClass(classId, roleId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId, boolean activeOnly) throws ServiceProviderException {
		try {
			return dao.findProfilesInClass(userIds, classId, activeOnly);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public UserRolesInClassesDTO findInstructor(long classId) throws ServiceProviderException {
		// Role ids are role ordinals, cast to short to match findByRoleInClass. The first
		// undropped instructor in list order is returned.
		for (UserRolesInClassesDTO dto : findByRoleInClass(classId, (short) Role.INSTRUCTOR.getRoleOrdinal())) {
			if (!dto.isDropped()) {
				return dto;
			}
		}
		return null;
	}

	public void addProfilesToClass(Long[] userIds, long classId, Role role, String externalRole, boolean updateExisting) throws ServiceProviderException {
		try {
			for (Long userId : userIds) {
				UserRolesInClassesDTO dto = dao.findUserInClass(classId, userId);
				if (dto == null) {
					dto = new UserRolesInClassesDTO();
					dto.setUserId(userId);
					dto.setClassId(classId);
				} else if (!updateExisting) {
					continue;
				}
				// New and updated memberships alike get the role, are undropped and have their
				// external role overwritten.
				dto.setRoleId(role.getRoleOrdinal());
				dto.setDropped(false);
				dto.setExternalRole(externalRole);
				dao.save(dto);
			}
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * A membership the user had is replaced, its external role kept.
	 */
	public void grantRole(long roleId, long userId, long classId) throws ServiceProviderException {
		try {
			UserRolesInClassesDTO dto = dao.findUserInClass(classId, userId);
			if (dto == null) {
				dto = new UserRolesInClassesDTO();
				dto.setUserId(userId);
				dto.setClassId(classId);
			}
			// Unlike addProfilesToClass, the external role is not set, so a new membership leaves
			// it unset.
			dto.setRoleId(roleId);
			dto.setDropped(false);
			dao.save(dto);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	public void removeProfileFromClass(long userId, long classId) throws ServiceProviderException {
		UserRolesInClassesDTO dto = new UserRolesInClassesDTO();
		dto.setUserId(userId);
		dto.setClassId(classId);
		delete(dto);
	}
}

package com.tallezo.mapleta.persistence.service.userrolesinclasses;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;

import java.util.List;

/**
 * Service for the roles users hold in classes. A role id is the ordinal of a {@link Role}.
 */
public interface IUserRolesInClassesServiceProvider extends IBaseServiceProvider {

	/**
	 * The membership of the user in the class, dropped or not; null when there is none.
	 */
	public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws ServiceProviderException;

	/**
	 * The memberships in the class with the given role, dropped ones included.
	 */
	public List<UserRolesInClassesDTO> findByRoleInClass(long classId, short roleId) throws ServiceProviderException;

	/**
	 * The memberships in the class of the given users; with activeOnly, dropped ones are left out.
	 */
	public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId, boolean activeOnly) throws ServiceProviderException;

	/**
	 * The first instructor in the class who is not dropped, or null.
	 */
	public UserRolesInClassesDTO findInstructor(long classId) throws ServiceProviderException;

	/**
	 * Adds the users to the class with the role and the external role. A user who is in the
	 * class already gets the new role and is undropped when updateExisting is set, and is left
	 * as is otherwise.
	 */
	public void addProfilesToClass(Long[] userIds, long classId, Role role, String externalRole, boolean updateExisting) throws ServiceProviderException;

	/**
	 * Gives the user the role in the class, adding the user to the class when needed.
	 */
	public void grantRole(long roleId, long userId, long classId) throws ServiceProviderException;

	/**
	 * Takes the user out of the class.
	 */
	public void removeProfileFromClass(long userId, long classId) throws ServiceProviderException;
}

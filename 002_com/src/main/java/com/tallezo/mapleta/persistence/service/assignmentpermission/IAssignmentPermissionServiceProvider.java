package com.tallezo.mapleta.persistence.service.assignmentpermission;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Permissions given to students for single assignments. Implementations rethrow every DAO failure
 * as ServiceProviderException.
 */
public interface IAssignmentPermissionServiceProvider extends IBaseServiceProvider {

	/**
	 * Deletes every permission of the user; returns how many were deleted.
	 */
	public int deleteByUserId(long userId) throws ServiceProviderException;
}

package com.tallezo.mapleta.persistence.service.privileges;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;

/**
 * Service for the role and privileges of each user. Saving goes through the base operations;
 * the privileges are keyed by the id of their user.
 */
public interface IPrivilegesServiceProvider extends IBaseServiceProvider {

	/**
	 * Returns the privileges of the user, or null when the user has none stored.
	 */
	public PrivilegesDTO findByUserId(long userId) throws ServiceProviderException;

	/**
	 * Deletes the privileges of the user; returns the number of rows deleted.
	 */
	public int deleteByUserId(long userId) throws ServiceProviderException;
}

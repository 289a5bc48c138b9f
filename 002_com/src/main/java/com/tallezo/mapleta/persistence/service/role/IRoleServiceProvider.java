package com.tallezo.mapleta.persistence.service.role;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * Service for the roles a profile can hold.
 */
public interface IRoleServiceProvider extends IBaseServiceProvider {

	/**
	 * Returns the role with the given name, or null when there is none.
	 */
	public RoleDTO findByName(String name) throws ServiceProviderException;
}

package com.tallezo.mapleta.persistence.service.roleprivileges;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

import java.util.List;

/**
 * Service for the roles with their privileges.
 */
public interface IRolePrivilegesServiceProvider extends IBaseServiceProvider {

	/**
	 * Every stored role.
	 */
	public List<RolePrivilegesDTO> findAll() throws ServiceProviderException;
}

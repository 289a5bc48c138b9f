/*
 * Role privileges service whose one query, findAll, forwards to a RolePrivilegesDAO narrowed from
 * the GenericDAO in setDAO. dao() hands the same DAO to the base class.
 */
package com.tallezo.mapleta.persistence.service.roleprivileges;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.RolePrivilegesDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

import java.util.List;

/**
 * Service layer over RolePrivilegesDAO.
 */
public class RolePrivilegesServiceProvider extends BaseServiceProvider implements IRolePrivilegesServiceProvider {

	private RolePrivilegesDAO dao;

	public RolePrivilegesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (RolePrivilegesDAO) dao;
	}

	public List<RolePrivilegesDTO> findAll() throws ServiceProviderException {
		try {
			return dao.findAll();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

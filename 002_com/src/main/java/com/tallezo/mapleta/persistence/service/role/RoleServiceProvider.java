/*
 * Role service: findByName forwards to a RoleDAO, which setDAO narrows from the given GenericDAO
 * and which the base class also reaches through dao().
 */
package com.tallezo.mapleta.persistence.service.role;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.RoleDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * Service layer over RoleDAO.
 */
public class RoleServiceProvider extends BaseServiceProvider implements IRoleServiceProvider {

	private RoleDAO dao;

	public RoleServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (RoleDAO) dao;
	}

	public RoleDTO findByName(String name) throws ServiceProviderException {
		try {
			return dao.findByName(name);
		} catch (DAOException e) {
			// The failure is logged through the inherited logger, then rethrown wrapped, with the
			// DAOException as its cause.
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
}

/*
 * Privileges service that forwards lookups and deletions by user id to a PrivilegesDAO, which
 * setDAO narrows from the given GenericDAO. The base class reaches the same DAO through dao() for
 * saving.
 */
package com.tallezo.mapleta.persistence.service.privileges;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.PrivilegesDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;

/**
 * Service layer over PrivilegesDAO.
 */
public class PrivilegesServiceProvider extends BaseServiceProvider implements IPrivilegesServiceProvider {

	private PrivilegesDAO dao;

	public PrivilegesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (PrivilegesDAO) dao;
	}

	public PrivilegesDTO findByUserId(long userId) throws ServiceProviderException {
		try {
			return dao.findByUserId(userId);
		} catch (DAOException e) {
			// Each DAO failure is logged through the inherited logger before it is wrapped, so it
			// is recorded even when a caller swallows the ServiceProviderException.
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	public int deleteByUserId(long userId) throws ServiceProviderException {
		try {
			return dao.deleteByUserId(userId);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
}

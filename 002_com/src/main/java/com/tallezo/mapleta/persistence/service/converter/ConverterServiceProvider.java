/*
 * Service layer over ConverterDAO. The base constructor calls setDAO, which keeps the DAO cast to
 * this type. dao() returns it for the inherited operations. getByLocation and locationExists
 * forward to the DAO and rethrow DAOException as ServiceProviderException without logging it.
 */
package com.tallezo.mapleta.persistence.service.converter;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ConverterDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;

import java.util.List;

/**
 * Service layer over ConverterDAO.
 */
public class ConverterServiceProvider extends BaseServiceProvider implements IConverterServiceProvider {

	private ConverterDAO dao;

	/**
	 * setDAO runs inside this super call. The field has no initialiser, so its value survives.
	 */
	public ConverterServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// The cast throws ClassCastException when the given DAO is not a ConverterDAO.
		this.dao = (ConverterDAO) dao;
	}

	public List<ConverterDTO> getByLocation(String location) throws ServiceProviderException {
		try {
			return dao.getByLocation(location);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public boolean locationExists(String location) throws ServiceProviderException {
		try {
			return dao.locationExists(location);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

/*
 * Service layer over ExternalAssignmentDAO. The base constructor calls setDAO to keep the DAO cast
 * to this type, and dao() returns it for the inherited save, delete and find operations. The three
 * finders forward to the DAO and rethrow DAOException as ServiceProviderException, without the
 * logging the base operations do.
 */
package com.tallezo.mapleta.persistence.service.externalassignment;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ExternalAssignmentDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;

import java.util.List;

public class ExternalAssignmentServiceProvider extends BaseServiceProvider implements IExternalAssignmentServiceProvider {
	/**
	 * Assigned only in setDAO; dao() returns this field.
	 */
	private ExternalAssignmentDAO dao;

	/**
	 * setDAO is called from within this super call. Because the field has no initialiser, what it
	 * stores is not overwritten afterwards.
	 */
	public ExternalAssignmentServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return dao;
	}

	@Override
	protected void setDAO(GenericDAO dao) {
		// The cast throws ClassCastException when the DAO passed in is not an
		// ExternalAssignmentDAO.
		this.dao = (ExternalAssignmentDAO) dao;
	}

	@Override
	public List<ExternalAssignmentDTO> findByClass(long classId) throws ServiceProviderException {
		try {
			return dao.findByClass(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ExternalAssignmentDTO findByID(Long id) throws ServiceProviderException {
		// A null id returns null at once, so the DAO is never called without an id.
		if (id == null) {
			return null;
		}
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ExternalAssignmentDTO findByName(long classId, String name) throws ServiceProviderException {
		try {
			// Both the class id and the name are passed on unchanged to the DAO.
			return dao.findByName(classId, name);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

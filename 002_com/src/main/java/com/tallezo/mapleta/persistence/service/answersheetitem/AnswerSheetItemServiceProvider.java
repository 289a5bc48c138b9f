/*
 * Service layer over AnswerSheetItemDAO. The constructor passes the DAO to the base class, whose
 * constructor calls setDAO to keep it cast to this type. dao() then serves the inherited save,
 * delete and find operations. The four extra methods forward to the DAO and rethrow DAOException
 * as ServiceProviderException. Unlike the base class's operations, they do not log first.
 */
package com.tallezo.mapleta.persistence.service.answersheetitem;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.List;

public class AnswerSheetItemServiceProvider extends BaseServiceProvider implements IAnswerSheetItemServiceProvider {
	/**
	 * Assigned only in setDAO; dao() returns this field.
	 */
	private AnswerSheetItemDAO dao;

	/**
	 * The base constructor calls setDAO before this class's field initialisers run. The dao field
	 * has no initialiser, so the value setDAO stores is kept.
	 */
	public AnswerSheetItemServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return dao;
	}

	@Override
	protected void setDAO(GenericDAO dao) {
		// The cast throws ClassCastException when the given DAO is not an AnswerSheetItemDAO.
		this.dao = (AnswerSheetItemDAO) dao;
	}

	@Override
	public int deleteByUserId(long userId) throws ServiceProviderException {
		try {
			// Returns the DAO's count unchanged.
			return dao.deleteByUserId(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<String> findAllQBLocations() throws ServiceProviderException {
		try {
			return dao.findAllQBLocations();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<String> findQBLocationsForClass(String dirName) throws ServiceProviderException {
		try {
			return dao.findQBLocationsForClass(dirName);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public int updateQuestionRefs(String location) throws ServiceProviderException {
		try {
			return dao.updateQuestionRefs(location);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

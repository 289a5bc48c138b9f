/*
 * Passes calls for answer-sheet item grades from the service layer to the typed DAO. Each public
 * method forwards its arguments to the DAO and returns the DAO's result unchanged. It wraps any
 * DAOException in a ServiceProviderException, so callers only ever handle the service-layer
 * exception. setDAO casts the supplied GenericDAO to the typed DAO that all five operations use,
 * and dao() hands that same object back to the base class.
 */
package com.tallezo.mapleta.persistence.service.answersheetitemgrade;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemGradeDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;

import java.util.Date;
import java.util.List;

public class AnswerSheetItemGradeServiceProvider extends BaseServiceProvider implements IAnswerSheetItemGradeServiceProvider {
	/**
	 * Typed DAO used by every operation; it stays null until setDAO assigns it.
	 */
	private AnswerSheetItemGradeDAO dao;

	public AnswerSheetItemGradeServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return dao;
	}

	@Override
	protected void setDAO(GenericDAO dao) {
		// A GenericDAO of any other type fails here with a ClassCastException.
		this.dao = (AnswerSheetItemGradeDAO) dao;
	}

	@Override
	public int deleteByUserId(long id) throws ServiceProviderException {
		try {
			return dao.deleteByUserId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long id) throws ServiceProviderException {
		try {
			return dao.findByAnswerSheetItemId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.deleteByAssignmentInClass(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public int deleteByAssignment(long assignmentId) throws ServiceProviderException {
		try {
			return dao.deleteByAssignment(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	@Override
	public Date getGradeDateByTestRecord(long recordId) throws ServiceProviderException {
		try {
			return dao.getGradeDateByTestRecord(recordId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

}

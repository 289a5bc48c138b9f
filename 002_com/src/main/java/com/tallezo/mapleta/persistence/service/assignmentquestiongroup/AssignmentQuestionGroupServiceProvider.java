package com.tallezo.mapleta.persistence.service.assignmentquestiongroup;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;

import java.util.List;

/**
 * Each method forwards to the DAO and rethrows any DAOException as ServiceProviderException.
 */
public class AssignmentQuestionGroupServiceProvider extends BaseServiceProvider implements IAssignmentQuestionGroupServiceProvider {

	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not an AssignmentQuestionGroupDAO.
	 */
	AssignmentQuestionGroupDAO dao;

	public AssignmentQuestionGroupServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (AssignmentQuestionGroupDAO) dao;
	}

	public List<AssignmentQuestionGroupDTO> findByAssignmentId(long assignmentId) throws ServiceProviderException {
		try {
			return this.dao.findByAssignmentId(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

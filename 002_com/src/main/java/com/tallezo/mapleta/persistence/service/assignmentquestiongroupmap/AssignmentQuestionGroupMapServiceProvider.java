package com.tallezo.mapleta.persistence.service.assignmentquestiongroupmap;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;

import java.util.List;

/**
 * Each method forwards to the DAO and rethrows any DAOException as ServiceProviderException.
 */
public class AssignmentQuestionGroupMapServiceProvider extends BaseServiceProvider implements IAssignmentQuestionGroupMapServiceProvider {

	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not an AssignmentQuestionGroupMapDAO.
	 */
	AssignmentQuestionGroupMapDAO dao;

	public AssignmentQuestionGroupMapServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (AssignmentQuestionGroupMapDAO) dao;
	}

	public List<AssignmentQuestionGroupMapDTO> findByGroupId(long groupId) throws ServiceProviderException {
		try {
			return this.dao.findByGroupId(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

/*
 * Service for placing questions in groups. Each method forwards to a QuestionGroupMapDAO, narrowed
 * from the GenericDAO in setDAO, and wraps any DAOException in a ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.questiongroupmap;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

/**
 * Each method forwards to the DAO and rethrows any DAOException as ServiceProviderException.
 */
public class QuestionGroupMapServiceProvider extends BaseServiceProvider implements IQuestionGroupMapServiceProvider {

	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not a QuestionGroupMapDAO.
	 */
	QuestionGroupMapDAO dao;

	public QuestionGroupMapServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (QuestionGroupMapDAO) dao;
	}

	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException {
		try {
			// Only the ids of the question and the group reach the DAO. A null argument throws
			// NullPointerException before any DAO call.
			this.dao.addQuestionToGroup(question.getId(), group.getId());
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void removeQuestionFromAllGroups(long questionId) throws ServiceProviderException {
		try {
			// Takes the bare question id, so the caller does not need to load the question first.
			this.dao.removeQuestionFromAllGroups(questionId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public Integer countQuestionsInGroup(long groupId) throws ServiceProviderException {
		try {
			return this.dao.countQuestionsInGroup(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

package com.tallezo.mapleta.persistence.service.questiongroupmap;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

/**
 * Placing questions in question groups. Implementations rethrow every DAO failure as
 * ServiceProviderException.
 */
public interface IQuestionGroupMapServiceProvider extends IBaseServiceProvider {

	/**
	 * Places the question in the group; a question already there is left as it is.
	 */
	public void addQuestionToGroup(QuestionDTO question, QuestionGroupDTO group) throws ServiceProviderException;

	/**
	 * Takes the question out of every group it is in.
	 */
	public void removeQuestionFromAllGroups(long questionId) throws ServiceProviderException;

	/**
	 * The number of questions in the group, deleted questions left out.
	 */
	public Integer countQuestionsInGroup(long groupId) throws ServiceProviderException;
}

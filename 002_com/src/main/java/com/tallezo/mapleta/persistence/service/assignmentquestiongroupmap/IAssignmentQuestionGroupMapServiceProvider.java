package com.tallezo.mapleta.persistence.service.assignmentquestiongroupmap;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;

import java.util.List;

/**
 * The questions of assignment question groups. Implementations rethrow every DAO failure as
 * ServiceProviderException.
 */
public interface IAssignmentQuestionGroupMapServiceProvider extends IBaseServiceProvider {

	/**
	 * The group's questions in their order in the group.
	 */
	public List<AssignmentQuestionGroupMapDTO> findByGroupId(long groupId) throws ServiceProviderException;
}

package com.tallezo.mapleta.persistence.service.assignmentquestiongroup;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;

import java.util.List;

/**
 * The question groups of assignments. Implementations rethrow every DAO failure as
 * ServiceProviderException.
 */
public interface IAssignmentQuestionGroupServiceProvider extends IBaseServiceProvider {

	/**
	 * The assignment's groups in their order in the assignment.
	 */
	public List<AssignmentQuestionGroupDTO> findByAssignmentId(long assignmentId) throws ServiceProviderException;
}

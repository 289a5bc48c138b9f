package com.tallezo.mapleta.persistence.service.answersheetitemgrade;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;

import java.util.Date;
import java.util.List;

/**
 * Every method here can fail with ServiceProviderException. The delete methods return the int
 * reported by the data layer.
 */
public interface IAnswerSheetItemGradeServiceProvider extends IBaseServiceProvider {
	int deleteByUserId(long id) throws ServiceProviderException;

	List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long id) throws ServiceProviderException;
	
	int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException;

	int deleteByAssignment(long assignmentId) throws ServiceProviderException;
	
	/**
	 * Retrieve the grade date for the given test record.
	 * @param recordId The record for which the date should be retrieved.
	 * @return Date
	 * @throws ServiceProviderException
	 */
	Date getGradeDateByTestRecord(long recordId) throws ServiceProviderException;

}

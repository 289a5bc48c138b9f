package com.tallezo.mapleta.persistence.service.externaltestrecord;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;

import java.util.List;

/**
 * Every method here can fail with ServiceProviderException. Saving and deleting come from
 * IBaseServiceProvider.
 */
public interface IExternalTestRecordServiceProvider extends IBaseServiceProvider {
	int deleteByUserId(long userId) throws ServiceProviderException;

	/**
	 * The record with the id, or null; a null id gives null.
	 */
	ExternalTestRecordDTO findByID(Long id) throws ServiceProviderException;

	/**
	 * One entry per external assignment of the class that has records: the assignment id, the
	 * average score and the number of records.
	 */
	List<IdScoreCountDTO> getAverageScoreAndCount(long classId) throws ServiceProviderException;

	/**
	 * The records of the class, each with its user loaded.
	 */
	List<ExternalTestRecordDTO> getRecordsByClass(long classId) throws ServiceProviderException;

	List<ExternalTestRecordDTO> getRecordsByAssignment(long assignmentId, long classId)
			throws ServiceProviderException;

	/**
	 * The user's record of the external assignment in the class, or null.
	 */
	ExternalTestRecordDTO getRecordByUserAssignment(long assignmentId, long classId, long userId)
			throws ServiceProviderException;
}

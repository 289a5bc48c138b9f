package com.tallezo.mapleta.persistence.service.testrecord;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;

import java.util.List;

/**
 * Every method here can fail with ServiceProviderException. Assignment ids are the ids of the
 * assignment (content) table.
 */
public interface ITestRecordServiceProvider extends IBaseServiceProvider {
	int deleteByUserId(long userId) throws ServiceProviderException;

	boolean existByAssignment(long assignmentId) throws ServiceProviderException;

	boolean existByClassAssignment(long classId, long assignmentId) throws ServiceProviderException;

	/**
	 * The records carry the ids of their assignment and user only.
	 */
	List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws ServiceProviderException;

	/**
	 * The records of the assignment in the class that are still being worked on.
	 */
	List<TestRecordDTO> getActive(long assignmentId, long classId) throws ServiceProviderException;

	int getActiveCountByAssignment(long assignmentId, long classId) throws ServiceProviderException;

	/**
	 * The highest score of the user's finished records, or null when there is none.
	 */
	Double getBestScore(long classId, long userId, long assignmentId) throws ServiceProviderException;

	/**
	 * The average score of the user's finished records, or null when there is none.
	 */
	Double getAverageScore(long classId, long userId, long assignmentId) throws ServiceProviderException;

	/**
	 * The records the filter selects, in the order of the specification (none when it is null),
	 * each with its assignment and user loaded.
	 */
	List<TestRecordDTO> getTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
			throws ServiceProviderException;

	/**
	 * One row per assignment and user among the records the filter selects: [AssignmentDTO,
	 * UserDTO, Double average score, Long record count].
	 */
	List<Object[]> getAveragedTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
			throws ServiceProviderException;
}

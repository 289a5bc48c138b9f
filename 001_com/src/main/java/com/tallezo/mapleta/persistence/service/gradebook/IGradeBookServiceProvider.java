/*
 * Declares the gradebook persistence contract: callers pass assignment, class, user and date
 * filters and get back test records, typed score rows or untyped Object[] rows, and every method
 * reports failure through ServiceProviderException. The methods group into record retrieval and
 * deletion, per-assignment aggregates filtered by status lists and date ranges, and per-question
 * scores in average, best and last variants. No shared state or required call order is declared
 * here; those belong to the implementing class.
 */
package com.tallezo.mapleta.persistence.service.gradebook;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * IGradeBookServiceProvider is an interface for defining the services associated
 * with a GradeBook.
 * 
 */
public interface IGradeBookServiceProvider
{

    /**
     * Retrieves a list of all test records associated with users in the passed
     * Assignment
     * 
     * @param assignment
     * @param cls
     * @return
     * @throws ServiceProviderException
     */
    Collection<TestRecordDTO> retrieveActiveTestRecords(final Assignment assignment,
            final ClassConf cls)
            throws ServiceProviderException;

    /**
     * Deletes external TestRecordDTO information.
     * 
     * @param records
     * @throws ServiceProviderException
     */
    void deleteExternalTestRecords(final Collection<ExternalTestRecordDTO> records)
            throws ServiceProviderException;

    /**
     * Deletes the external assignment information.
     * 
     * @param assignment
     * @throws ServiceProviderException
     */
    void deleteExternalAssignment(final ExternalAssignmentDTO assignment)
            throws ServiceProviderException;

    /**
     * userId is a primitive while assignmentId is a boxed Long, so only the assignment filter can
     * be passed as null; totalScore is passed as a String rather than a number.
     */
    List<IdCountCountScoreDTO> countAttempts(final long userId, final Long assignmentId,
            final List<Short> statuses, final Date startDate, final Date endDate, int type,
            final String totalScore)
            throws ServiceProviderException;

    /**
     * Takes the same arguments as getMaxAssignmentScores, so a caller can switch between average
     * and maximum per-id scores without changing its arguments.
     */
    List<IdScoreDTO> getAverageAssignmentScores(final long userId, final long classId,
            final List<Short> statuses)
            throws ServiceProviderException;

    List<IdScoreDTO> getMaxAssignmentScores(final long userId, final long classId,
            final List<Short> statuses)
            throws ServiceProviderException;

    /**
     * Returns untyped Object[] rows whose column layout is fixed only by the implementation; here
     * type comes before classId, but the question-ref variants take groupId as an int and put type
     * last.
     */
    List<Object[]> getAverageQuestionGroupScore(final Long userId, final Long groupId, int type,
            final long classId, final long itemId)
            throws ServiceProviderException;

    /**
     * Mixing up arguments between the group and ref families can still compile through int-to-long
     * widening, so check the argument order at each call.
     */
    List<Object[]> getAverageQuestionRefScore(final Long userId,
            final Long questionRef, int groupId, final long classId, final long assignmentId,
            int type)
            throws ServiceProviderException;

    List<Object[]> getBestQuestionGroupScore(final Long userId, final Long groupId,
            int type, final long classId, final long assignmentId)
            throws ServiceProviderException;

    List<Object[]> getBestQuestionRefScore(final Long userId,
            final Long questionRef, int groupId, final long classId, final long assignmentId,
            int type)
            throws ServiceProviderException;

    List<Object[]> getEssayResponses(final long assignmentId, final long questionId,
            int includeZeroPoint, int status, final String totalScoreAttr, short wpscharacterscore)
            throws ServiceProviderException;

    List<Double> getExternalAssignmentAverages(final long id, final long aid)
            throws ServiceProviderException;

    /**
     * getExtraData, getMaxExtraData and getLatestExtraData take identical arguments, so the caller
     * picks the variant by method name alone.
     */
    List<IdCountScoreCountDTO> getExtraData(final long classId,
            final List<Short> statuses, final Date startDate, final Date endDate, int assignmentType,
            final String totalScoreAttr)
            throws ServiceProviderException;
    
    List<IdCountScoreCountDTO> getMaxExtraData(final long classId,
            final List<Short> statuses, final Date startDate, final Date endDate, int assignmentType,
            final String totalScoreAttr)
            throws ServiceProviderException;
    
    List<IdCountScoreCountDTO> getLatestExtraData(final long classId,
            final List<Short> statuses, final Date startDate, final Date endDate, int assignmentType,
            final String totalScoreAttr)
            throws ServiceProviderException;

    /**
     * assignmentId is an array, so one call can cover several assignments; getItemStatistics takes
     * exactly the same arguments.
     */
    List<Object[]> getItemResponses(final long classId, final Long[] assignmentId,
            final String aissType, short quizGroupingProblemId)
            throws ServiceProviderException;

    List<Object[]> getItemStatistics(final long classId, final Long[] assignmentId,
            final String aissType, short quizGroupingProblemId)
            throws ServiceProviderException;

	/**
	 * Takes the same argument types in the same order as getBestQuestionGroupScore and
	 * getAverageQuestionGroupScore.
	 */
	List<Object[]> getLastQuestionGroupScore(final Long userId, final Long groupId,
			int type, final long classId, final long assignmentId)
			throws ServiceProviderException;

    List<Object[]> getLastQuestionRefScore(final Long userId,
            final Long questionRef, int groupId, final long classId, final long assignmentId,
            int type)
            throws ServiceProviderException;

    /**
     * Class-wide counterpart of getMaxAndAvgAssignmentScoresByUser, which puts userId first and
     * otherwise takes the same arguments.
     */
    List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(final long classId,
            final List<Short> statuses, final Date subCreated, final Date calculateStatistics, int type)
            throws ServiceProviderException;

    List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(final long userId,
            final long classId, final List<Short> statuses, final Date subCreated, final Date calculateStatistics,
            int type)
            throws ServiceProviderException;

    List<IdScoreDateDTO> getMostRecentAssignmentScores(final long userId,
            final long clsId, final List<Short> statuses)
            throws ServiceProviderException;

    /**
     * Overload without the statuses list; which statuses are then included is decided by the
     * implementation.
     */
    List<IdScoreDateDTO> getMostRecentAssignmentScores(final long userId, final long clsId)
            throws ServiceProviderException;

}

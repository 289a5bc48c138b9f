package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;

import java.util.Date;
import java.util.List;

/**
 * This interface provides the architecture for specific JDBC related objects to
 * handle tracking objects.
 */
public interface GradebookDAO extends GenericDAO
{
    /**
     * assignmentId, the dates and the two include flags are object types and so accept null;
     * classId is a primitive and always has to be given.
     */
    public List<IdCountCountScoreDTO> countAttempts(
            long classId,
            Long assignmentId,
            List<Short> assignmentStatuses,
            Date startDate,
            Date endDate,
            Boolean includeDeleted,
            Boolean includeInactive,
            String sortBy)
            throws DAOException;
    /**
     * Same filters as getMaxAndAvgAssignmentScores, with a user id added to narrow the result to
     * one user.
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long userId, long classId,
            List<Short> assignmentStatuses, Date startDate, Date endDate,
            Boolean includeDeleted, Boolean includeInactive)
            throws DAOException;
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId, 
            List<Short> assignmentStatuses, Date startDate, Date endDate,
            Boolean includeDeleted, Boolean includeInactive)
            throws DAOException;
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long userId, long classId)
            throws DAOException;
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long userId, long classId,
            List<Short> assignmentStatuses)
            throws DAOException;
    public List<IdScoreDTO> getAverageAssignmentScores(long userId, long classId,
            List<Short> assignmentStatuses)
            throws DAOException;
    public List<IdScoreDTO> getMaxAssignmentScores(long userId, long classId,
            List<Short> assignmentStatuses)
            throws DAOException;
    public List<Double> getExternalAssignmentAverages(long classId, long assignmentId)
            throws DAOException;
    /**
     * Item methods take a single short status, the assignment summaries take a List<Short>, and
     * the question group and question score methods take an int, so convert when passing a status
     * between them.
     */
    public List<Object[]> getItemStatistics(long assignmentId, Long[] questionIds,
            String attemptBy, short status)
            throws DAOException;
    /**
     * These return raw Object[] rows that callers read by position, so the column order the
     * implementation selects is part of the contract.
     */
    public List<Object[]> getItemResponses(long assignmentId, Long[] questionIds,
            String attemptBy, short status)
            throws DAOException;
    public List<Object[]> getEssayResponses(long assignmentId, long questionId,
            int scoreIndicatorId, int maxAttemptsReturned, String attemptBy,
            short status)
            throws DAOException;

    /**
     * getExtraData, getLatestExtraData and getMaxExtraData share one filter list and one result
     * type.
     */
    public List<IdCountScoreCountDTO> getExtraData(long classId,
            List<Short> assignmentStatuses, Date startDate, Date endDate,
            Boolean includeDeleted, Boolean includeInactive,
            String attemptBy)
            throws DAOException;

    public List<IdCountScoreCountDTO> getLatestExtraData(long classId,
            List<Short> assignmentStatuses, Date startDate, Date endDate,
            Boolean includeDeleted, Boolean includeInactive,
            String attemptBy)
            throws DAOException;
    /**
     * The last argument, named string, sits where attemptBy sits in the two methods above.
     */
    public List<IdCountScoreCountDTO> getMaxExtraData(long classId, List<Short> assignmentStatuses,
            Date startDate, Date endDate, Boolean includeDeleted, Boolean includeInactive,
            String string) throws DAOException;
    /**
     * Getting the best score for user on a question group  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getBestQuestionGroupScore(Long userId, Long assignmentId, int status, long classId, long questionId)throws DAOException;

    /**
     * Getting the average score for user on a question group  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getAverageQuestionGroupScore(Long userId, Long assignmentId, int status, long classId, long questionId)throws DAOException;

    /**
     * Getting the latest score available for user on a question group  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getLastQuestionGroupScore(Long userId, Long assignmentId, int status, long classId, long questionId)throws DAOException;


    /**
     * Getting the best score for user on a question  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getBestQuestionRefScore(Long userId,Long classId,  int status, long questionId, long groupId, int subMatch)throws DAOException;

    /**
     * Getting the average score for user on a question  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getAverageQuestionRefScore(Long userId, Long classId, int status,long questionId, long groupId,  int subMatch)throws DAOException;

    /**
     * Getting the latest score available for user on a question  and the number of attempts
     *
     * @return A list of Object[] that has score and number of attempts
     * @throws DAOException if the method fails
     */
    public List<Object[]> getLastQuestionRefScore(Long userId,Long classId,  int status, long questionId, long groupId, int subMatch)throws DAOException;


}

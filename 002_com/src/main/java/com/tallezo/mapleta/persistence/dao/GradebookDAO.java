package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.misc.CountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;

import java.util.List;

public interface GradebookDAO extends GenericDAO {

    /**
     * Count attempts for the given assignment and list of roles.
     *
     * @param asgnId
     * @param classId
     * @param roleIds
     * @return (grpId : count)*
     *
     * @exception DAOException
     */
    public List<CountCountDTO> countAttempts(long asgnId, long classId, List<Short> roleIds) throws DAOException;

    /**
     * Count attempts for the given class.
     *
     * @param classId
     * @return (grpId : count)*
     *
     * @exception DAOException
     */
    public List<IdCountCountDTO> countAttempts(long classId) throws DAOException;

    /**
     * Get maximum and average assignment scores for the given class.
     *
     * @param classId
     * @return (uid : max : avg : contCount)*
     *
     * @exception DAOException
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long classId, long uid) throws DAOException;

    /**
     * Get maximum and average assignment scores for the given class.
     *
     * @param classId
     * @throws DAOException
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId) throws DAOException;
    /**
     * Returns the same DTO type as getMaxAndAvgAssignmentScores, with contentId as an extra
     * selector. classId comes first here, as in the other class-scoped lookups of this interface.
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByAssignment(long classId, long contentId) throws DAOException;

    /**
     * Get maximum and most recent assignment scores for the given class.
     *
     * @param classId
     * @return (uid : score : atdt)*
     *
     * @exception DAOException
     */
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long classId, long uid) throws DAOException;

    /**
     * Get maximum and most recent assignment scores for the given class.
     *
     * @param asgnId
     * @param classId
     * @param roleIds
     * @return (uid : score : atdt)*
     *
     * @exception DAOException
     */
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException;

    /**
     * Get average assignment scores.
     *
     * @param asgnId
     * @param classId
     * @param roleIds
     * @return (uid : score)*
     *
     * @exception DAOException
     */
    public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException;

    /**
     * Get maximum assignment scores.
     *
     * @param asgnId
     * @param classId
     * @param roleIds
     * @return (uid : score)*
     *
     * @exception DAOException
     */
    public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException;

    /**
     * Get average assessment scores.
     *
     * @param asgnId - 0 for all, non-0 for specific gradable
     * @param classId
     * @return score*
     *
     * @exception DAOException
     */
    public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws DAOException;
    

    /**
     * Get high level performance Stats Data
     *
     * @param classId
     * @param asgns
     * @param week
     * @param roleId
     * @return (uid : grpname : leaname : attempts : pass : maxscore : flagged : texec : texpire)*
     *
     * @exception DAOException
     */
    public List<Object[]> getItemStatistics(long classId, Long[] asgns, String week, short roleId) throws DAOException;

    /**
     * This method retrieves the item responses for the composite questions.
     *
     * @param classId
     * @param week
     * @param asgns
     * @param userType
     * @return (uid : qtid : qugrp : quref : rsp : marks : acode)*
     * @throws DAOException
     */
    public List<Object[]> getItemResponses(long classId, Long[] asgns, String week, short userType) throws DAOException;

    /**
     * Returns the essays for the specified questions.
     * 
     * @param classId
     * @param asgns
     * @param qugrp
     * @param quref
     * @param week
     * @return (rsp)*
     * @throws DAOException
     */
    public List<Object[]> getEssayResponses(long classId, long asgns, int qugrp, int quref, String week, short roleId) throws DAOException;

    /**
     * This gets the extra data for the student details page.
     *
     * @param cid
     * @return (uid : tstp : attempts : grade)*
     * @throws DAOException
     */
    public List<IdCountScoreDTO> getExtraData(long cid) throws DAOException;

    /**
     * Returns the minimum, maximum, and average question group scores along with
     * the total number of attempts for each student, for the specified class.
     *
     * @param texec
     * @param texpr
     * @param acode
     * @param asgn
     * @param cid
     * @return (uid : maxscore : count : avgscore : lastscore)*
     *
     * @exception DAOException
     */
    public List<Object[]> getBestQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws DAOException;
    /**
     * Same parameters and Object[] row layout as getBestQuestionGroupScore. texec and texpr are
     * boxed Long, so unlike the primitive ids they can be passed as null.
     */
    public List<Object[]> getAverageQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws DAOException;
    /**
     * Shares the signature of getBestQuestionGroupScore, so a caller can switch between the best,
     * average and last variants without changing its arguments.
     */
    public List<Object[]> getLastQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws DAOException;

    /**
     * Returns the minimum, maximum, and average question score along with,
     * for the specified class, the total number of attempts for each student.
     *
     * @param texec
     * @param texpr
     * @param acode
     * @param asgn
     * @param cid
     * @param quref
     * @return (uid : maxscore : count : avgscore : lastscore)*
     *
     * @exception DAOException
     */
    public List<Object[]> getBestQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws DAOException;
    /**
     * Question-level counterpart of getAverageQuestionGroupScore. As in getBestQuestionRefScore,
     * quref is the extra int argument; the other arguments and the row layout are unchanged.
     */
    public List<Object[]> getAverageQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws DAOException;
    /**
     * Question-level counterpart of getLastQuestionGroupScore, taking quref as the extra argument.
     * The row layout is the same as getBestQuestionRefScore.
     */
    public List<Object[]> getLastQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws DAOException;

}

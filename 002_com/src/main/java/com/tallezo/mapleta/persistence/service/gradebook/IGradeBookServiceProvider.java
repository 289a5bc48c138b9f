/*
 * Declares the gradebook service contract: lookup and deletion of test records and external
 * assignments, plus aggregate attempt, score and response queries for a class. Every method may
 * throw ServiceProviderException. GradeBookServiceProvider implements it by delegating to a
 * GradebookDAO and to services from ServiceFactory.
 */
package com.tallezo.mapleta.persistence.service.gradebook;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.CountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.Collection;
import java.util.List;

public interface IGradeBookServiceProvider {

    /**
     * Takes the gateway Assignment and ClassConf objects rather than raw ids. The implementation
     * derives the content id and the class id from them.
     */
    public Collection<TestRecordDTO> retrieveActiveTestRecords(Assignment assignment, ClassConf classConf) throws ServiceProviderException;

    public void deleteExternalTestRecords(Collection<ExternalTestRecordDTO> entities) throws ServiceProviderException;

    public void deleteExternalAssignment(ExternalAssignmentDTO entity) throws ServiceProviderException;

    /**
     * The two countAttempts overloads differ by arity. This one filters by assignment and role
     * ids; the other takes only a class id and returns a different row type.
     */
    public List<CountCountDTO> countAttempts(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException;

    public List<IdCountCountDTO> countAttempts(long classId) throws ServiceProviderException;
    
    public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException;

    public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException;

    /**
     * The Group and Ref variants of each score query share the time bounds, acode, assignment and
     * class arguments; the Ref variants add quref. texec and texpr are boxed Long values, so the
     * signature admits null for them, unlike the primitive arguments.
     */
    public List<Object[]> getAverageQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException;
    public List<Object[]> getAverageQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException;

    public List<Object[]> getBestQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException;
    public List<Object[]> getBestQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException;

    public List<Object[]> getEssayResponses(long classId, long asgns, int qugrp, int quref, String week, short roleId) throws ServiceProviderException;

    public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws ServiceProviderException;

    public List<IdCountScoreDTO> getExtraData(long cid) throws ServiceProviderException;

    /**
     * In GradeBookServiceProvider, an empty asgns array returns an empty list without a query, and
     * a null array throws NullPointerException.
     */
    public List<Object[]> getItemResponses(long classId, Long[] asgns, String week, short userType) throws ServiceProviderException;

    /**
     * Same empty-array behaviour as getItemResponses in the shown implementation.
     */
    public List<Object[]> getItemStatistics(long classId, Long[] asgns, String week, short roleId) throws ServiceProviderException;

    public List<Object[]> getLastQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException;
    public List<Object[]> getLastQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException;

    /**
     * Three variants of one aggregate: the whole class, one content id, or one user.
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId) throws ServiceProviderException;
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByAssignment(long classId, long contentId) throws ServiceProviderException;
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long uid, long classId) throws ServiceProviderException;

    /**
     * Overloaded by arity, like countAttempts. Three arguments select by assignment and roles; two
     * take a user id and a class id.
     */
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException;
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long uid, long classId) throws ServiceProviderException;

}

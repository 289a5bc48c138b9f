/*
 * Exposes gradebook queries through a service layer. Each query method passes its arguments to the
 * GradebookDAO held in the dao field and returns the DAO's list unchanged, turning any
 * DAOException into a ServiceProviderException so callers deal with one checked exception type.
 * The test-record and external-record operations do not use that DAO; they are handed to services
 * obtained from ServiceFactory. The dao field is written only by setDAO, so setDAO must have run
 * before any query method is called.
 */
package com.tallezo.mapleta.persistence.service.gradebook;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.GradebookDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GradeBookServiceProvider extends BaseServiceProvider implements IGradeBookServiceProvider {

    /**
     * Typed as GradebookDAO so the query methods can call its methods directly. Only setDAO writes
     * this field; the constructor in this class never does.
     */
    GradebookDAO dao;
    protected static Log logger = LogFactory.getLog(GradeBookServiceProvider.class);

    /** Creates a new instance of GradeBookServiceProvider */
    public GradeBookServiceProvider(GenericDAO dao) {
        // Hands the DAO to the base class. This constructor does not store it in the dao field;
        // that field is filled only when setDAO runs.
        super(dao);
    }

    /**
     * Returns the same object as the field, widened to GenericDAO. It is null until setDAO has
     * been called.
     */
    protected GenericDAO dao() {
        return dao;
    }

    @Override
    protected void setDAO(GenericDAO dao) {
        // The cast narrows the generic DAO. An argument that is not a GradebookDAO fails here with
        // ClassCastException rather than later in a query, and a null argument leaves the field
        // null.
        this.dao = (GradebookDAO)dao;
    }

    public Collection<TestRecordDTO> retrieveActiveTestRecords(Assignment assignment, ClassConf classConf) throws ServiceProviderException {
        // Turns the assignment into its content id and the class configuration into its class id,
        // then asks the test-record service for active records. A ServiceProviderException from
        // that service passes through unchanged.
        return ServiceFactory.testRecordService().getActive(assignment.getContentId(), classConf.getClassDTO().getCid());
    }

    public void deleteExternalTestRecords(Collection<ExternalTestRecordDTO> entities) throws ServiceProviderException {
        // Deletion goes through the external test-record service, not through this provider's DAO.
        ServiceFactory.externalTestRecordService().delete(entities);
    }

    public void deleteExternalAssignment(ExternalAssignmentDTO entity) throws ServiceProviderException {
        // Same pattern for a single external assignment: the factory's external-assignment service
        // does the delete.
        ServiceFactory.externalAssignmentService().delete(entity);
    }

    @Override
    public List<CountCountDTO> countAttempts(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException {
        try{
            // Every query method below has this shape. The DAO result is returned as is, and only
            // DAOException is wrapped, so runtime exceptions from the DAO pass through unwrapped.
            return dao.countAttempts(asgnId, classId, roleIds);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdCountCountDTO> countAttempts(long classId) throws ServiceProviderException {
        try{
            // Single-argument overload: only the class id reaches the DAO, with no assignment or
            // role filter.
            return dao.countAttempts(classId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException {
        try{
            return dao.getAverageAssignmentScores(asgnId, classId, roleIds);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException {
        try{
            return dao.getMaxAssignmentScores(asgnId, classId, roleIds);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getAverageQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException {
        try{
            // Object[] rows come straight from the DAO, so their column order is whatever the DAO
            // query defines. This layer neither checks nor reshapes them.
            return dao.getAverageQuestionGroupScore(texec, texpr, acode, asgn, cid);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getAverageQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException {
        try{
            return dao.getAverageQuestionRefScore(texec, texpr, acode, asgn, cid, quref);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getBestQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException {
        try{
            return dao.getBestQuestionGroupScore(texec, texpr, acode, asgn, cid);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getBestQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException {
        try{
            return dao.getBestQuestionRefScore(texec, texpr, acode, asgn, cid, quref);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getEssayResponses(long classId, long asgns, int qugrp, int quref, String week, short roleId) throws ServiceProviderException {
        try{
            return dao.getEssayResponses(classId, asgns, qugrp, quref, week, roleId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws ServiceProviderException {
        try{
            return dao.getExternalAssignmentAverages(asgnId, classId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdCountScoreDTO> getExtraData(long cid) throws ServiceProviderException {
        try{
            return dao.getExtraData(cid);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getItemResponses(long classId, Long[] asgns, String week, short userType) throws ServiceProviderException {
        // Starts as an empty list so that a call with no assignment ids returns an empty,
        // modifiable list without running a query.
        List<Object[]> rst = new ArrayList<Object[]>();
        try{
            // Skips the DAO when the array is empty; for example, asgns = {} returns [] at once. A
            // null array throws NullPointerException here, and it is not caught because only
            // DAOException is handled.
            if (asgns.length > 0){
                rst = dao.getItemResponses(classId, asgns, week, userType);
            }
            return rst;
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getItemStatistics(long classId, Long[] asgns, String week, short roleId) throws ServiceProviderException {
        List<Object[]> rst = new ArrayList<Object[]>();
        try{
            // Same guard as getItemResponses: an empty assignment array gives an empty list and no
            // DAO call.
            if (asgns.length > 0){
                rst = dao.getItemStatistics(classId, asgns, week, roleId);
            }
            return rst;
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getLastQuestionGroupScore(Long texec, Long texpr, int acode, long asgn, long cid) throws ServiceProviderException {
        try{
            return dao.getLastQuestionGroupScore(texec, texpr, acode, asgn, cid);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<Object[]> getLastQuestionRefScore(Long texec, Long texpr, int acode, long asgn, long cid, int quref) throws ServiceProviderException {
        try{
            return dao.getLastQuestionRefScore(texec, texpr, acode, asgn, cid, quref);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId) throws ServiceProviderException {
        try{
            // Class-wide variant. The ByAssignment and ByUser variants below narrow the same
            // aggregate to one content id or one user id.
            return dao.getMaxAndAvgAssignmentScores(classId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByAssignment(long classId, long contentId) throws ServiceProviderException {
        try{
            return dao.getMaxAndAvgAssignmentScoresByAssignment(classId, contentId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long uid, long classId) throws ServiceProviderException {
        try{
            return dao.getMaxAndAvgAssignmentScoresByUser(uid, classId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws ServiceProviderException {
        try{
            // Assignment-and-roles overload. The two-argument overload below takes a user id and
            // class id instead.
            return dao.getMostRecentAssignmentScores(asgnId, classId, roleIds);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

    @Override
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long uid, long classId) throws ServiceProviderException {
        try{
            return dao.getMostRecentAssignmentScores(uid, classId);
        }catch(DAOException e){
            throw new ServiceProviderException(e);
        }
    }

}

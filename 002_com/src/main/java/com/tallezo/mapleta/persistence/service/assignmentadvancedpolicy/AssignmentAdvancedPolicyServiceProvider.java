/*
 * Exposes the advanced-policy records of an assignment class as a service by passing each call
 * straight to an AssignmentAdvancedPolicyDAO. Every method follows one pattern: it calls the DAO
 * method of the same name with the same arguments and rethrows any DAOException wrapped in a
 * ServiceProviderException. Callers therefore handle a single checked exception type and get the
 * DAO's results unchanged.
 */
package com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentAdvancedPolicyDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;

import java.util.List;

public class AssignmentAdvancedPolicyServiceProvider extends BaseServiceProvider implements IAssignmentAdvancedPolicyServiceProvider {
    
    /**
     * Typed DAO that every method uses; this class assigns it only in setDAO, not in the
     * constructor.
     */
    AssignmentAdvancedPolicyDAO dao;

    public AssignmentAdvancedPolicyServiceProvider(GenericDAO dao) {
        super(dao);
    }

    protected GenericDAO dao() {
        return dao;
    }

    protected void setDAO(GenericDAO dao) {
        // The cast throws ClassCastException when the given GenericDAO is not an
        // AssignmentAdvancedPolicyDAO, so only that DAO type can back this provider.
        this.dao = (AssignmentAdvancedPolicyDAO)dao;
    }
    
    public void deleteRecordsByAssignmentClassId(long aAssignmentClassId) throws ServiceProviderException {
        try {
            dao.deleteRecordsByAssignmentClassId(aAssignmentClassId);
        } catch (DAOException ex) {
            // Only DAOException is wrapped; unchecked exceptions from the DAO pass through
            // unchanged.
            throw new ServiceProviderException(ex);
        }
    }

    public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long aAssignmentClassId) throws ServiceProviderException {
        try {
            return dao.findByAssignmentClassId(aAssignmentClassId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    /**
     * Looks up one record by the three-part key of assignment class id, and-id and or-id; what
     * comes back when nothing matches is decided by the DAO.
     */
    public AssignmentAdvancedPolicyDTO findById(long aAssignmentClassId, long aAndId, long aOrId) throws ServiceProviderException {
        try {
            return dao.findById(aAssignmentClassId, aAndId, aOrId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public void replaceRecords(long aAssignmentClassId, List<AssignmentAdvancedPolicyDTO> aAssignmentAdvancedPolicyList) throws ServiceProviderException {
        try {
            dao.replaceRecords(aAssignmentClassId, aAssignmentAdvancedPolicyList);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public void deleteRecordsByAssignmentIdInAssignmentClass(long aAssignmentClassId, long aAssignmentId) throws ServiceProviderException {
        try {
            dao.deleteRecordsByAssignmentIdInAssignmentClass(aAssignmentClassId, aAssignmentId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public void deleteRecordsByAssignmentIdInClass(long aClassId, long aAssignmentId) throws ServiceProviderException {
        try {
            dao.deleteRecordsByAssignmentIdInClass(aClassId, aAssignmentId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

}

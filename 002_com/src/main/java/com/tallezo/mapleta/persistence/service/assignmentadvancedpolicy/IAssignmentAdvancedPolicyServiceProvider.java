/*
 * Declares the operations on advanced-policy records that belong to an assignment class: listing
 * them, looking up one record, replacing the whole set, and deleting by assignment class or by
 * assignment. Every method reports failure as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;

import java.util.List;

public interface IAssignmentAdvancedPolicyServiceProvider extends IBaseServiceProvider {

    void deleteRecordsByAssignmentClassId(long aAssignmentClassId) throws ServiceProviderException;

    List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long aAssignmentClassId) throws ServiceProviderException;

    AssignmentAdvancedPolicyDTO findById(long aAssignmentClassId, long aAndId, long aOrId) throws ServiceProviderException;

    void replaceRecords(long aAssignmentClassId, List<AssignmentAdvancedPolicyDTO> aAssignmentAdvancedPolicyList) throws ServiceProviderException;

    void deleteRecordsByAssignmentIdInAssignmentClass(long aAssignmentClassId, long aAssignmentId) throws ServiceProviderException;

    /**
     * Keyed by class id, unlike the deletion just above it, which takes an assignment class id.
     */
    void deleteRecordsByAssignmentIdInClass(long aClassId, long aAssignmentId) throws ServiceProviderException;

}

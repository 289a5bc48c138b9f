/*
 * Declares the lookups for assignment records: one by id, several by an array of ids, and the
 * active or completed ones for a given user in a given class. Each call reports failure as
 * ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.List;

public interface IAssignmentServiceProvider extends IBaseServiceProvider {

    AssignmentDTO findById(Long assignmentId) throws ServiceProviderException;
    List<AssignmentDTO> findByIds(Long[] assignmentIds) throws ServiceProviderException;
    List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userId, long classId) throws ServiceProviderException;
    List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userId, long classId) throws ServiceProviderException;

}

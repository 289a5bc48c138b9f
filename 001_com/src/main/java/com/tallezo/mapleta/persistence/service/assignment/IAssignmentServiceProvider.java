/*
 * Declares the assignment lookups and uid operations offered to callers, all reporting failures as
 * ServiceProviderException. In AssignmentServiceProvider, findByIds and findByIdsInClass are the
 * exceptions: they log a DAO failure and return an empty list rather than throwing.
 */
package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.List;

public interface IAssignmentServiceProvider extends IBaseServiceProvider {

	public AssignmentDTO findById(Long assignmentId)throws ServiceProviderException;
	public List<AssignmentDTO> findByIds(Long[] assignmentIds)  throws ServiceProviderException ;
	public List<AssignmentDTO> findByIdsInClass(long classId, Long[] assignmentIds) throws ServiceProviderException ;
    public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userId, long classId) throws ServiceProviderException;
    public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userId, long classId) throws ServiceProviderException;
    /**
     * Returns 0 without a DAO call when the DTO's uid is null or shorter than 36 characters.
     * Otherwise the uid's first 36 characters plus "-" plus classId form the lookup key.
     */
    public Long getAssignmentIdByUidInClass(AssignmentDTO asgn, long classId) throws ServiceProviderException;
    public String getUidByAssignmentId(long id) throws ServiceProviderException;
    /**
     * Returns false without writing when the DTO is null, its id is zero or less, or the stored
     * uid already ends with "-" plus the DTO's class id. Returns true after a committed write.
     */
    public boolean updateUid(AssignmentDTO asgnDTO) throws ServiceProviderException;
}

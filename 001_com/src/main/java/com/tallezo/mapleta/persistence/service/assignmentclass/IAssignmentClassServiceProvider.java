/*
 * Declares the operations on assignment-class rows: single and per-class lookups, counts, order
 * and parent updates, and lookups of id/name pairs by class and question.
 * AssignmentClassServiceProvider implements all of them as direct DAO calls whose DAOException is
 * rethrown as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.List;

public interface IAssignmentClassServiceProvider extends IBaseServiceProvider {

	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws ServiceProviderException;

	public List<AssignmentClassDTO> findByClassId(long classId) throws ServiceProviderException;	
		
	public AssignmentClassDTO findByID(long id) throws ServiceProviderException;
	
	/**
	 * Counts are returned as boxed Integer, so callers should not unbox them without checking what
	 * the DAO returns.
	 */
	public Integer getCount() throws ServiceProviderException; 
	
	public void updateOrderId(Long id, Long orderId) throws ServiceProviderException;
	
	public void updateParentId(Long id, Long pid) throws ServiceProviderException;
	
	public void resetParentId(Long oldParentId) throws ServiceProviderException;
	
	public Integer getCountByClassId(long cid) throws ServiceProviderException;
		
	public Integer getCountByAssignmentId(long asgnId) throws ServiceProviderException;
	
	public void switchOrderIdUp(Long cid, Long orderIdToMove) throws ServiceProviderException;
	
	public void switchOrderIdDown(Long cid, Long orderIdToMove) throws ServiceProviderException;
	
	/**
	 * Returns IdNameDTO pairs rather than full AssignmentClassDTO rows, unlike the other finders
	 * declared here.
	 */
	public List<IdNameDTO> findByClassAndQuestionId(long cid, long qid) throws ServiceProviderException;
}

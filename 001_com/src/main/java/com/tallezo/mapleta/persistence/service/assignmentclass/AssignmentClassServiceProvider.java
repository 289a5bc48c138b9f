/*
 * Forwards assignment-class lookups, counts, ordering and parent updates to an AssignmentClassDAO.
 * Arguments pass through unchanged and results come back unchanged. Every method catches
 * DAOException and rethrows it wrapped in ServiceProviderException, without logging it. No method
 * here opens or commits a transaction, so any transactional behaviour belongs to the DAO or the
 * caller.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.List;

public class AssignmentClassServiceProvider extends BaseServiceProvider
		implements IAssignmentClassServiceProvider {

	/**
	 * Used by every method, but assigned only through setDAO, so it stays null until something
	 * calls setDAO.
	 */
	AssignmentClassDAO dao;

	public AssignmentClassServiceProvider(GenericDAO dao) {
		super(dao);		
	}
	
	
	protected GenericDAO dao(){ return this.dao;}
	
	/**
	 * Casts the generic DAO, so passing a DAO of any other type fails here with ClassCastException
	 * instead of later at a query.
	 */
	protected void setDAO(GenericDAO dao){
		this.dao = (AssignmentClassDAO) dao;
	}


	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId)
	throws ServiceProviderException {
		try {
			return this.dao.findByClassAndAssignmentId(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<AssignmentClassDTO> findByClassId(long classId) throws ServiceProviderException {
		try {
			return this.dao.findByClassId(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public AssignmentClassDTO findByID(long id) throws ServiceProviderException {
		try {
			return this.dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public Integer getCount() throws ServiceProviderException {
		try {
			return this.dao.getCount();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Both ids are boxed Longs passed straight to the DAO; nothing here checks them for null.
	 */
	public void updateOrderId(Long id, Long orderId) throws ServiceProviderException {
		try {
			this.dao.updateOrderId(id, orderId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public void updateParentId(Long id, Long pid) throws ServiceProviderException {
		try {
			this.dao.updateParentId(id, pid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public Integer getCountByClassId(long cid) throws ServiceProviderException {
		try {
			return this.dao.getCountByClassId(cid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Moving one item up or down the class's order is done entirely by the DAO. This wrapper adds
	 * only the exception translation, so any neighbour checks live there.
	 */
	public void switchOrderIdUp(Long cid, Long orderIdToMove) throws ServiceProviderException {
		try {
			this.dao.switchOrderIdUp(cid, orderIdToMove);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public void switchOrderIdDown(Long cid, Long orderIdToMove) throws ServiceProviderException {
		try {
			this.dao.switchOrderIdDown(cid, orderIdToMove);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<IdNameDTO> findByClassAndQuestionId(long cid, long qid) throws ServiceProviderException {
		try {
			return this.dao.findByClassAndQuestionId(cid, qid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Takes only the old parent id, so every row pointing at that parent is handed to the DAO's
	 * reset rather than one chosen row.
	 */
	public void resetParentId(Long oldParentId) throws ServiceProviderException {
		try {
			this.dao.resetParentId(oldParentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public Integer getCountByAssignmentId(long asgnId) throws ServiceProviderException {
		try {
			return this.dao.getCountByAssignmentId(asgnId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

}

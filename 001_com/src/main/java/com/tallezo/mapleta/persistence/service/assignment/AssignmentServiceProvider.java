package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ServiceProvider for Assignment entities.
 * Provides common methods on Assignment objects.
 * This implementation methods will call the underlying DAO methods.
 */

public class AssignmentServiceProvider extends BaseServiceProvider implements IAssignmentServiceProvider  {
	protected static Log logger = LogFactory.getLog(AssignmentServiceProvider.class);				
	
	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not an AssignmentDAO.
	 */
	AssignmentDAO dao;	


	public AssignmentServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected void setDAO(GenericDAO dao){
		this.dao = (AssignmentDAO)dao;		
	}
	
	protected GenericDAO dao(){
		return this.dao;
	}

	
	public AssignmentDTO findById(Long assignmentId)
	throws ServiceProviderException {
			try {
				return this.dao.findByID(assignmentId);
			} catch (DAOException e) {
				logger.error(e);
				throw new ServiceProviderException(e);
			}
	}

	/**
	 * A DAO failure is logged and returned as an empty list rather than thrown, so callers cannot
	 * tell a failed lookup from no matches.
	 */
	public List<AssignmentDTO> findByIds(Long[] assignmentIds)  throws ServiceProviderException {
		try {
			return this.dao.findByIds(assignmentIds);
		} catch (DAOException e) {
			logger.error(e);
			// return new empty list
			List<AssignmentDTO> blank = new ArrayList<AssignmentDTO>();
			return blank;
		}
	}
	
	
	public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userId, long classId) throws ServiceProviderException{
		try {
			return this.dao.getActiveAssignmentsForUserinClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}		
	}

	public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userId,long classId) 
		throws ServiceProviderException{
		try {
			return this.dao.getCompletedAssignmentsForUserinClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}		
	}
	
	/**
	 *  Get assignment ID based on its uid and classid. The first 36 characters of the uid are kept
	 *  and a dash followed by the class id is appended, which makes the uid unique for that class.
	 * @return the ID of the assignment, zero if the uid is missing or shorter than 36 characters. 
	 */
	public Long getAssignmentIdByUidInClass(AssignmentDTO asgn, long classId) throws ServiceProviderException {
		// Read before the try, so a null asgn fails with NullPointerException rather than
		// ServiceProviderException.
		String uid = asgn.getUid();
		try {
			if (uid == null || uid.length() < 36)
				return 0L;
			
			// pull out the first 36 characters, then add "-" and classId
			if (uid.length() >= 36)
				uid = uid.substring(0, 36) + "-" + classId;
			
			// Example: a 40-character uid in class 12 is looked up as its first 36 characters
			// followed by "-12".
			return this.dao.getAssignmentIdByUid(uid);
		} catch (DAOException ex) {
			throw new ServiceProviderException(ex);
		}

	}
	
	/**
	 * Get the uid stored for the assignment with the given id
	 */
	public String getUidByAssignmentId(long id) throws ServiceProviderException {
		try {
			return this.dao.getUidByAssignmentId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * update Uid for the specified assignment in the database
	 */
	public boolean updateUid(AssignmentDTO asgnDTO) throws ServiceProviderException {
		// Returns false without touching the database for a null DTO or a non-positive id.
		if (asgnDTO == null || asgnDTO.getId() <= 0)
			return false;
		
		// get master Uid first
		String masterUid = getUidByAssignmentId(asgnDTO.getId());
		// The stored uid was read before this try, so a failure there is thrown without any
		// rollback.
		try {
			// if masterUid is missing or invalid, then the assignment gets a new unique uid 
			if (masterUid == null ||  masterUid.length() < 36)
				asgnDTO.setUid(UUID.randomUUID().toString() + "-" + asgnDTO.getClassId());
			else if (masterUid.length() == 36)
				asgnDTO.setUid(masterUid + "-" + asgnDTO.getClassId());
			else if (masterUid.length() > 36) {
				// In normal situation should be equal to "-" + asgnDTO.getClassId()
				if (!masterUid.substring(36).equals("-" + asgnDTO.getClassId())) {
					// Repair invalid class suffix
					asgnDTO.setUid(masterUid.substring(0, 36) + "-" + asgnDTO.getClassId());
				}
				else {
					// no repairs needed, no update required
					asgnDTO.setUid(masterUid);
					// The suffix already matches the class, so no transaction is opened and false
					// tells the caller nothing was written.
					return false;
				}
			}
			
			// Example: a stored 36-character uid in class 7 is written back with "-7" appended.
			ServiceFactory.beginTransaction();
			this.dao.updateUid(asgnDTO.getId(), asgnDTO.getUid());
			ServiceFactory.commitTransaction();
		} catch (DAOException e) {
			// in case of failure, make sure the new value is not set in DTO
			ServiceFactory.rollbackTransaction();
			// Puts the stored uid back into the DTO, even when it is null, so the DTO never holds
			// a value that was not committed.
			asgnDTO.setUid(masterUid);
			throw new ServiceProviderException(e);
		}
		return true;
	}

	/**
	 * Like findByIds, a DAO failure becomes an empty list, not an exception.
	 */
	public List<AssignmentDTO> findByIdsInClass(long classId, Long[] assignmentIds) throws ServiceProviderException{
		try {
			return this.dao.findByIdsInClass(classId, assignmentIds);
		} catch (DAOException e) {
			logger.error(e);
			// return new empty list
			List<AssignmentDTO> blank = new ArrayList<AssignmentDTO>();
			return blank;
		}		
	}
}

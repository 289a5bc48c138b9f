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
 * Wraps AssignmentDAO and turns its DAOException into ServiceProviderException. The two id-array
 * lookups, findByIds and findByIdsInClass, are the exception: they log the failure and return an
 * empty list instead.
 */
public class AssignmentServiceProvider extends BaseServiceProvider implements
		IAssignmentServiceProvider {

	protected static Log logger = LogFactory
			.getLog(AssignmentServiceProvider.class);

	/**
	 * Set only through setDAO, which casts. A GenericDAO that is not an AssignmentDAO fails there
	 * with ClassCastException.
	 */
	AssignmentDAO dao;

	public AssignmentServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (AssignmentDAO) dao;
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	/**
	 * This function retrieves a single AssignmentDTO based on ID.
	 * 
	 * @param assignmentId - the ID of the AssignmentDTO to retrieve
	 * @return AssignmentDTO - the retrieved AssignmentDTO object
	 */
	public AssignmentDTO findById(Long assignmentId)
			throws ServiceProviderException {
		try {
			return dao.findByID(assignmentId);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * This takes in an array of ids and returns a list of AssignmentDTO beans
	 * corresponding to those ids. An empty list is returned if the lookup
	 * fails.
	 * 
	 * @param assignmentIds
	 *            the ids to search for
	 * @return a List of AssignmentDTOs that correspond to the ids
	 * @throws ServiceProviderException
	 */
	public List<AssignmentDTO> findByIds(Long[] assignmentIds)
			throws ServiceProviderException {
		try {
			return dao.findByIds(assignmentIds);
		} catch (DAOException e) {
			logger.error(e);
			// The failure is swallowed after logging, so callers cannot tell a failed lookup from
			// ids that match nothing.
			return new ArrayList<AssignmentDTO>();
		}
	}

	/**
	 * This function returns a List of the active AssignmentDTO objects
	 * associated with the user and the class.
	 * 
	 * @param userId
	 *            ID of User associated with the assignments
	 * @param classId
	 *            ID of the class associated with the assignments
	 * @return List<AssignmentDTO> of the active assignments
	 */
	public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userId,
			long classId) throws ServiceProviderException {
		try {
			return dao.getActiveAssignmentsForUserinClass(userId, classId);
		} catch (DAOException e) {
			// Unlike findById, this failure is not logged here before it is rethrown.
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * This function returns a List of the completed AssignmentDTO objects
	 * associated with the user and the class.
	 * 
	 * @param userId
	 *            ID of User associated with the assignments
	 * @param classId
	 *            ID of the class associated with the assignments
	 * @return List<AssignmentDTO> of the completed assignments
	 */
	public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(
			long userId, long classId) throws ServiceProviderException {
		try {
			return dao.getCompletedAssignmentsForUserinClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<AssignmentDTO> findAssignmentsBySnapshotGroup(long groupId)
			throws ServiceProviderException {
		try {
			return dao.findAssignmentsBySnapshotGroup(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Gets the assignment id based on the uid and the class id.
	 * 
	 * The uid can be either an old style uid where the uid is only the 36 
	 * character UUID or a 'new' style where the uid is the UUID followed by
	 * '-' + 'class id'. The first 36 characters of the uid are combined with
	 * '-' + 'classId' for the lookup. 0 is returned if the uid is missing or
	 * shorter than a UUID.
	 * @param assignment AssignmentDTO object
	 * @return Long
	 */
	public Long getAssignmentIdByUidInClass(AssignmentDTO assignment, long classId)
			throws ServiceProviderException {
		String uid = assignment.getUid();
		try {
			// 36 is the length of a UUID string
			if (uid == null || uid.length() < 36) {
				// A missing or too-short uid gives 0 rather than an exception, and the DAO is
				// never queried.
				return new Long(0);
			}
			else if (uid.length() >= 36) {
				// check new and old style uids, we chop off -<classId> because
				// it can change
				uid = uid.substring(0, 36) + "-" + classId; 
			}

			// The key always has the form <first 36 chars>-<classId>. For example, a uid ending in
			// -12 looked up in class 40 is searched with its first 36 characters plus -40.
			return dao.getAssignmentIdByUid(uid);

		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Gets the uid based on the assignment id.
	 */
	public String getUidByAssignmentId(long assignmentID)
			throws ServiceProviderException {
		try {
			return dao.getUidByAssignmentId(assignmentID);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Makes sure the stored UID of the given AssignmentDTO is a 36-character
	 * UUID followed by '-' + its class id. A new UUID is generated when no
	 * valid UID is stored. The changed UID is saved in the database.
	 * 
	 * @return true if the UID was updated, false if nothing had to change
	 */
	public boolean updateUid(AssignmentDTO openAssgn) throws ServiceProviderException {
		// A null DTO, or an id of zero or below, reports false without reading or writing the
		// database.
		if (openAssgn != null && openAssgn.getId() > 0) {
			// This reads the uid stored for the id, not the one on the DTO, so the DTO's uid is
			// replaced on every path below. If this lookup throws, the DTO is left untouched.
			String uid = getUidByAssignmentId(openAssgn.getId());
			try {
				// A stored uid shorter than a UUID is discarded and a new random UUID is used.
				if (uid == null || uid.length() < 36) {
					openAssgn.setUid(UUID.randomUUID().toString() + "-" + openAssgn.getClassId());
				}
				else {
					if (uid.length() == 36) {
						// append class id to the end of the uid
						openAssgn.setUid(uid + "-" + openAssgn.getClassId());
					}
					else if (uid.length() > 36
							&& !uid.substring(36)
									.equals("-" + openAssgn.getClassId())) {
						// replace the class id with the current class id
						openAssgn.setUid(uid.substring(0, 36) + "-" + openAssgn.getClassId());
					}
					else {
						// The stored uid is already the UUID plus -classId, so the DTO is synced
						// to it and nothing is written.
						openAssgn.setUid(uid);
						return false;
					}
				}

				// At this point the DTO already carries the new uid. If the write fails, the outer
				// catch puts the stored value back.
				ServiceFactory.beginTransaction();
				try {
					dao.updateUid(openAssgn.getId(), openAssgn.getUid());
					ServiceFactory.commitTransaction();
				} catch (Exception e) {
					ServiceFactory.rollbackTransaction();
					// Every failure, runtime ones included, is rolled back and rewrapped as
					// DAOException so that the outer catch restores the DTO's uid.
					throw new DAOException(e);
				}

				return true;
			} catch (DAOException e) {
				// restore the previously stored uid
				openAssgn.setUid(uid);
				throw new ServiceProviderException(e);
			}
		}
		return false;
	}

	/**
	 * This takes in an array of ids and returns a list of AssignmentDTO beans
	 * corresponding to those ids that are associated with the class passed in.
	 * An empty list is returned if the lookup fails.
	 * 
	 * @param classId	the id of the class the asn has to be in
	 * @param assignmentIds
	 *            the ids to search for
	 * @return a List of AssignmentDTOs that correspond to the ids in the class
	 * @throws ServiceProviderException
	 */
	public List<AssignmentDTO> findByIdsInClass(long classId, Long[] assignmentIds)
			throws ServiceProviderException {
		try {
			return dao.findByIdsInClass(classId, assignmentIds);
		} catch (DAOException e) {
			logger.error(e);
			return new ArrayList<AssignmentDTO>();
		}
	}

}

/*
 * Test record service: most methods forward a single call to a TestRecordDAO and wrap any
 * DAOException in a ServiceProviderException. The two filtered searches first run the DAO query.
 * They then gather the distinct assignment and user ids from the result, load those through
 * findAssignments and findUsers, and put the loaded objects back onto each record or row. Both
 * helpers return maps keyed by id, so joining costs one lookup per row, and the DAO's result order
 * is kept.
 */
package com.tallezo.mapleta.persistence.service.testrecord;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps TestRecordDAO. The filtered searches load the assignments and users of their records
 * through the assignment and profile services, one lookup each for all rows.
 */
public class TestRecordServiceProvider extends BaseServiceProvider implements ITestRecordServiceProvider {
	/**
	 * Assigned only in setDAO; dao() returns this field.
	 */
	private TestRecordDAO dao;

	/**
	 * setDAO casts the GenericDAO to TestRecordDAO, so passing any other kind here ends in a
	 * ClassCastException there.
	 */
	public TestRecordServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return dao;
	}

	@Override
	protected void setDAO(GenericDAO dao) {
		this.dao = (TestRecordDAO) dao;
	}

	@Override
	public int deleteByUserId(long userId) throws ServiceProviderException {
		try {
			return dao.deleteByUserId(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public boolean existByAssignment(long assignmentId) throws ServiceProviderException {
		try {
			return dao.existByAssignment(assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public boolean existByClassAssignment(long classId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.existByClassAssignment(classId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws ServiceProviderException {
		try {
			return dao.findByUserAndClass(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<TestRecordDTO> getActive(long assignmentId, long classId) throws ServiceProviderException {
		try {
			return dao.getActive(assignmentId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public int getActiveCountByAssignment(long assignmentId, long classId) throws ServiceProviderException {
		try {
			return dao.getActiveCountByAssignment(assignmentId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public Double getBestScore(long classId, long userId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.getBestScore(classId, userId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public Double getAverageScore(long classId, long userId, long assignmentId) throws ServiceProviderException {
		try {
			return dao.getAverageScore(classId, userId, assignmentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<TestRecordDTO> getTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
			throws ServiceProviderException {
		List<TestRecordDTO> records;
		try {
			records = dao.getTestRecords(filter, order);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		// LinkedHashSets keep each id once: three records on assignment 5 by users 2, 2 and 3 give
		// assignment ids [5] and user ids [2, 3]. Each service is then asked once for all the
		// rows.
		Set<Long> assignmentIds = new LinkedHashSet<Long>();
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (TestRecordDTO record : records) {
			assignmentIds.add(record.getAssignmentId());
			userIds.add(record.getUserId());
		}
		Map<Long, AssignmentDTO> assignments = findAssignments(assignmentIds);
		Map<Long, UserDTO> users = findUsers(userIds);
		// A record whose assignment or user was not found keeps the one carrying only its id.
		for (TestRecordDTO record : records) {
			AssignmentDTO assignment = assignments.get(record.getAssignmentId());
			if (assignment != null) {
				record.setAssignment(assignment);
			}
			UserDTO user = users.get(record.getUserId());
			if (user != null) {
				record.setUser(user);
			}
		}
		return records;
	}

	@Override
	public List<Object[]> getAveragedTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
			throws ServiceProviderException {
		List<Object[]> rows;
		try {
			rows = dao.getAveragedTestRecords(filter, order);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		Set<Long> assignmentIds = new LinkedHashSet<Long>();
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (Object[] row : rows) {
			// The DAO rows hold the assignment id in slot 0 and the user id in slot 1 as Long; any
			// other type there throws ClassCastException.
			assignmentIds.add((Long) row[0]);
			userIds.add((Long) row[1]);
		}
		Map<Long, AssignmentDTO> assignments = findAssignments(assignmentIds);
		Map<Long, UserDTO> users = findUsers(userIds);
		// The ids in the first two slots are replaced by their objects; one not found becomes an
		// object carrying only its id.
		for (Object[] row : rows) {
			// row[0] is still the Long id at this point, so it matches the map keys. Both slots
			// are overwritten only below, after both lookups.
			AssignmentDTO assignment = assignments.get(row[0]);
			if (assignment == null) {
				// A new AssignmentDTO with only its id set, so that every row ends with objects in
				// its first two slots, even when the assignment service did not return that
				// assignment.
				assignment = new AssignmentDTO();
				assignment.setId((Long) row[0]);
			}
			UserDTO user = users.get(row[1]);
			if (user == null) {
				user = new UserDTO();
				user.setId((Long) row[1]);
			}
			// The rows are changed in place, so the list returned is the DAO's own list with
			// objects where the ids were; slots 2 and 3 are left untouched.
			row[0] = assignment;
			row[1] = user;
		}
		return rows;
	}

	/**
	 * Loads the assignments with the given ids, keyed by id.
	 */
	private Map<Long, AssignmentDTO> findAssignments(Set<Long> ids) throws ServiceProviderException {
		Map<Long, AssignmentDTO> map = new HashMap<Long, AssignmentDTO>();
		// An empty id set skips the assignment service and returns an empty map, so an empty DAO
		// result makes no assignment lookup.
		if (!ids.isEmpty()) {
			for (AssignmentDTO assignment : ServiceFactory.assignmentService().findByIds(ids.toArray(new Long[ids.size()]))) {
				map.put(assignment.getId(), assignment);
			}
		}
		return map;
	}

	/**
	 * Loads the users with the given ids, keyed by id.
	 */
	private Map<Long, UserDTO> findUsers(Set<Long> ids) throws ServiceProviderException {
		Map<Long, UserDTO> map = new HashMap<Long, UserDTO>();
		// All the ids go to the profile service in one call. A user it does not return gets no map
		// entry, and the callers above then fall back to an id-only user.
		for (UserDTO user : ServiceFactory.profileService().findProfilesById(ids.toArray(new Long[ids.size()]))) {
			map.put(user.getId(), user);
		}
		return map;
	}
}

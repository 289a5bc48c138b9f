/*
 * Service provider for external test records: each query forwards to an ExternalTestRecordDAO and
 * turns a DAOException into a ServiceProviderException with the DAO failure as its cause. The DAO
 * comes in through the constructor, which hands it to BaseServiceProvider. setDAO narrows it to
 * ExternalTestRecordDAO, and dao() gives the base class that same object for its shared save and
 * delete operations. getRecordsByClass is the only method that does more than the DAO call: it
 * replaces each record's user with the full profile from the profile service.
 */
package com.tallezo.mapleta.persistence.service.externaltestrecord;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ExternalTestRecordDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExternalTestRecordServiceProvider extends BaseServiceProvider implements IExternalTestRecordServiceProvider {
	/**
	 * Assigned only in setDAO; dao() returns this field.
	 */
	private ExternalTestRecordDAO dao;

	/**
	 * setDAO casts the GenericDAO to ExternalTestRecordDAO, so any other kind of DAO passed
	 * through here ends in a ClassCastException there.
	 */
	public ExternalTestRecordServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return dao;
	}

	@Override
	protected void setDAO(GenericDAO dao) {
		this.dao = (ExternalTestRecordDAO) dao;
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
	public ExternalTestRecordDTO findByID(Long id) throws ServiceProviderException {
		// A null id returns at once, so no query runs for it and the DAO never sees a null.
		if (id == null) {
			return null;
		}
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<IdScoreCountDTO> getAverageScoreAndCount(long classId) throws ServiceProviderException {
		try {
			return dao.getAverageScoreAndCount(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The users of the records are loaded through the profile service in one lookup; a record
	 * whose user was not found keeps the one carrying only its id.
	 */
	@Override
	public List<ExternalTestRecordDTO> getRecordsByClass(long classId) throws ServiceProviderException {
		List<ExternalTestRecordDTO> records;
		try {
			records = dao.getRecordsByClass(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		// A LinkedHashSet drops repeated user ids while keeping first-seen order, so a user with
		// many records is asked for once; records for users 7, 7 and 9 send [7, 9] to the profile
		// service.
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (ExternalTestRecordDTO record : records) {
			userIds.add(record.getUserId());
		}
		Map<Long, UserDTO> users = new HashMap<Long, UserDTO>();
		// Indexing the profiles by id lets each record find its user in one map lookup. A user the
		// profile service does not return leaves no entry, so that record's user is left as it is.
		for (UserDTO user : ServiceFactory.profileService().findProfilesById(userIds.toArray(new Long[userIds.size()]))) {
			users.put(user.getId(), user);
		}
		for (ExternalTestRecordDTO record : records) {
			UserDTO user = users.get(record.getUserId());
			if (user != null) {
				record.setUser(user);
			}
		}
		return records;
	}

	@Override
	public List<ExternalTestRecordDTO> getRecordsByAssignment(long assignmentId, long classId)
			throws ServiceProviderException {
		try {
			return dao.getRecordsByAssignment(assignmentId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ExternalTestRecordDTO getRecordByUserAssignment(long assignmentId, long classId, long userId)
			throws ServiceProviderException {
		try {
			return dao.getRecordByUserAssignment(assignmentId, classId, userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

/*
 * Records usage snapshots and answers usage statistics through a UsageDAO. newEntry builds a
 * UsageDTO stamped with the current user count from ActiveSessions and hands it to the inherited
 * save. The query methods pass their date range straight to the DAO and rewrap DAOException as
 * ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.usage;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.UsageDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UsageDTO;
import com.tallezo.mapleta.session.ActiveSessions;

import java.util.Date;

/**
 * Service layer over UsageDAO. Each entry counts the users ActiveSessions reports at the time it
 * is logged.
 */
public class UsageServiceProvider extends BaseServiceProvider implements IUsageServiceProvider {

	/**
	 * Assigned only in setDAO and null until then, so the query methods need setDAO to have run
	 * first.
	 */
	private UsageDAO dao;

	public UsageServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		// The cast throws ClassCastException for any DAO that is not a UsageDAO.
		this.dao = (UsageDAO) dao;
	}

	public void newEntry() throws ServiceProviderException {
		// Logs an entry with no begin date and an end date of now, not marked as a restart.
		newEntry(null, new Date(), false);
	}

	public void newEntry(Date begin, Date end, boolean restart) throws ServiceProviderException {
		UsageDTO dto = new UsageDTO();
		dto.setBegin(begin);
		dto.setEnd(end);
		dto.setRestart(restart);
		// The count is read at the moment the entry is built, not passed in by the caller.
		dto.setUserCount(ActiveSessions.getUserCount());
		save(dto);
	}

	public int findMaxCountByDateRange(Date start, Date end) throws ServiceProviderException {
		try {
			return dao.findMaxCountByDateRange(start, end);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public int countStartedAssignments(Date start, Date end) throws ServiceProviderException {
		try {
			return dao.countStartedAssignments(start, end);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public int countFinishedAssignments(Date start, Date end) throws ServiceProviderException {
		try {
			return dao.countFinishedAssignments(start, end);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}

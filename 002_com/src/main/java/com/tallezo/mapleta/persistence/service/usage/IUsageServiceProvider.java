package com.tallezo.mapleta.persistence.service.usage;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.Date;

/**
 * Service for the usage log and the usage figures.
 */
public interface IUsageServiceProvider extends IBaseServiceProvider {

	/**
	 * Logs the number of users logged in now, with no begin date.
	 */
	public void newEntry() throws ServiceProviderException;

	/**
	 * Logs the number of users logged in now for the span from begin (null after a restart) to
	 * end.
	 */
	public void newEntry(Date begin, Date end, boolean restart) throws ServiceProviderException;

	/**
	 * The highest number of users logged of the entries that end within the range; 0 when there is
	 * none. A null bound leaves that side of the range open.
	 */
	public int findMaxCountByDateRange(Date start, Date end) throws ServiceProviderException;

	/**
	 * The number of assignments started within the range. A null bound leaves that side open.
	 */
	public int countStartedAssignments(Date start, Date end) throws ServiceProviderException;

	/**
	 * The number of assignments finished within the range. A null bound leaves that side open.
	 */
	public int countFinishedAssignments(Date start, Date end) throws ServiceProviderException;
}

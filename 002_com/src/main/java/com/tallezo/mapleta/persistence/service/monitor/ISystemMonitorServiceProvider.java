package com.tallezo.mapleta.persistence.service.monitor;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Implemented by SystemMonitorServiceProvider, which returns the DAO's verify result unchanged.
 */
public interface ISystemMonitorServiceProvider {

	/**
	 * This is a "health check" method for use by System Monitor. It returns
	 * the result of the database verification.
	 */
	public int verify() throws ServiceProviderException;
}

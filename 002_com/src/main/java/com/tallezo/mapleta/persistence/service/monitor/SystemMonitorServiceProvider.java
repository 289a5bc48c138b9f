/*
 * Runs a database health check by passing verify through to a JDBC system-monitor DAO and
 * returning its integer result unchanged. The DAO field is set by setDAO, which casts the
 * GenericDAO it gets to SystemMonitorDAOJdbc.
 */
package com.tallezo.mapleta.persistence.service.monitor;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.SystemMonitorDAOJdbc;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemMonitorServiceProvider extends BaseServiceProvider
		implements ISystemMonitorServiceProvider {

	protected static Log logger = LogFactory
			.getLog(SystemMonitorServiceProvider.class);

	SystemMonitorDAOJdbc dao;

	public SystemMonitorServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		// Any other GenericDAO type fails here with a ClassCastException.
		this.dao = (SystemMonitorDAOJdbc) dao;
	}

	public int verify() throws ServiceProviderException {
		int ret;
		try {
			ret = this.dao.verify();
		} catch (DAOException e) {
			// The failure is printed to standard error rather than the class logger, then wrapped
			// for callers.
			e.printStackTrace();
			throw new ServiceProviderException(e);
		}
		return ret;
	}
}

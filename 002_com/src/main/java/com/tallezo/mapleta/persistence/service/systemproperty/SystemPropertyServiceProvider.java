/*
 * System property service with no queries of its own. It narrows the GenericDAO to a
 * SystemPropertyDAO in setDAO and returns it from dao(), so the operations it offers come from
 * BaseServiceProvider.
 */
package com.tallezo.mapleta.persistence.service.systemproperty;

import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.SystemPropertyDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;

/**
 * Service layer over SystemPropertyDAO.
 */
public class SystemPropertyServiceProvider extends BaseServiceProvider implements ISystemPropertyServiceProvider {

	private SystemPropertyDAO dao;

	public SystemPropertyServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (SystemPropertyDAO) dao;
	}
}

package com.tallezo.mapleta.gbk.persistence.service;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.persistence.dao.SnapshotGroupExternalMapDAO;
import com.tallezo.mapleta.gbk.persistence.dto.SnapshotGroupExternalMapDTO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.List;

/**
 * Thin service layer over SnapshotGroupExternalMapDAO; every DAOException is logged and rethrown
 * as ServiceProviderException.
 */
public class SnapshotGroupExternalMapServiceProvider extends BaseServiceProvider implements ISnapshotGroupExternalMapServiceProvider {

	SnapshotGroupExternalMapDAO dao;

	public SnapshotGroupExternalMapServiceProvider(GenericDAO dao) {
		super(dao);
	}

	@Override
	protected GenericDAO dao() {
		return this.dao;
	}

	/**
	 * The argument must be a SnapshotGroupExternalMapDAO; any other GenericDAO fails the cast here
	 * with ClassCastException.
	 */
	protected void setDAO(GenericDAO dao) {
		this.dao = (SnapshotGroupExternalMapDAO) dao;
	}

	public List<SnapshotGroupExternalMapDTO> findByExternalIds(Long[] externalIds) throws ServiceProviderException {
		try {
			return dao.findByExternalIds(externalIds);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
}

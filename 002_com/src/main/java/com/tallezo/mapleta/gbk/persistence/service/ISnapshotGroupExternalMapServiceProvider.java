package com.tallezo.mapleta.gbk.persistence.service;

import com.tallezo.mapleta.gbk.persistence.dto.SnapshotGroupExternalMapDTO;
import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.List;

/**
 * Links between report (snapshot) groups and external assignments. Every data-layer failure
 * surfaces as ServiceProviderException.
 */
public interface ISnapshotGroupExternalMapServiceProvider extends IBaseServiceProvider {
	/**
	 * The links of any of the given external assignments; empty when none is used by a group.
	 */
	public abstract List<SnapshotGroupExternalMapDTO> findByExternalIds(Long[] externalIds)
			throws ServiceProviderException;
}

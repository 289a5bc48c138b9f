package com.tallezo.mapleta.gbk.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.persistence.dto.SnapshotGroupExternalMapDTO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;

import java.util.List;

/**
 * Lookups of the links between report (snapshot) groups and external assignments.
 */
public interface SnapshotGroupExternalMapDAO extends GenericDAO
{
    /**
     * The links of any of the given external assignments; empty for an empty array.
     */
    public List<SnapshotGroupExternalMapDTO> findByExternalIds(Long[] externalIds) throws DAOException;
}

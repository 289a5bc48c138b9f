package com.tallezo.mapleta.persistence.dao;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.SystemPropertyDTO}.
 */
public interface SystemPropertyDAO extends GenericDAO {
}

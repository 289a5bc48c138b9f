package com.tallezo.mapleta.persistence.dao;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.AuthorDTO}.
 */
public interface AuthorDAO extends GenericDAO {
}

package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Collection;
import java.util.List;

/**
 * Operations every data access object offers for its own entity type.
 */
public interface GenericDAO {

    public void save(Object entity) throws DAOException;

    public void save(Collection<? extends Object> list) throws DAOException;

    public void delete(Object entity) throws DAOException;

    public void delete(Collection<? extends Object> list) throws DAOException;

    public void deleteById(Long id) throws DAOException;

    public int deleteByIds(Collection<Long> list) throws DAOException;

    public <T> List<T> findAll() throws DAOException;

    /**
     * Returns the entity stored under the given id, or null when there is none.
     */
    public <T extends BaseDTO> T findByTheId(long id) throws DAOException;
}

package com.tallezo.mapleta.persistence.service.base;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Collection;
import java.util.List;

/**
 * Operations every service provider offers on the entities of its DAO.
 */
public interface IBaseServiceProvider {

    /**
     * Inserts the entity, or updates it when it is stored already.
     */
    public void save(Object entity) throws ServiceProviderException;

    public void save(Collection<? extends Object> entities) throws ServiceProviderException;

    public void delete(Object entity) throws ServiceProviderException;

    public void delete(Collection<? extends Object> entities) throws ServiceProviderException;

    /**
     * Returns every stored entity.
     */
    public <T> List<T> findAllRecords() throws ServiceProviderException;

    /**
     * Returns the entity stored under the given id, or null when there is none.
     */
    public <T extends BaseDTO> T findByTheId(long id) throws ServiceProviderException;
}

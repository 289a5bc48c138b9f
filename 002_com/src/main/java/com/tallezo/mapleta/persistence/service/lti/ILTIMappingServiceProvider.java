/*
 * Declares one lookup, on top of the base service contract, that returns the LTIMappingDTO for a
 * resource GUID.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;

/**
 *  Interface to the LTIMappingServiceProvider
 */
public interface ILTIMappingServiceProvider extends IBaseServiceProvider
{
    /**
     * Storage errors reach callers as ServiceProviderException.
     */
    public LTIMappingDTO findByKey( String resourceGuid ) throws ServiceProviderException;
}

/*
 * Declares one lookup, on top of the base service contract, that returns an LTIClassMappingDTO for
 * a course GUID string.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIClassMappingDTO;

/**
 *  Interface to the LTIClassMappingServiceProvider
 */
public interface ILTIClassMappingServiceProvider extends IBaseServiceProvider
{
    /**
     * Storage errors reach callers as ServiceProviderException.
     */
    public LTIClassMappingDTO findByKey( String courseGuid ) throws ServiceProviderException;
}

/*
 * Declares one lookup, on top of the base service contract, that returns an LTILastClassMappingDTO
 * for a pair of context GUID and user login.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;

/**
 *  Interface to the LTILastClassMappingServiceProvider
 */
public interface ILTILastClassMappingServiceProvider extends IBaseServiceProvider
{
    /**
     * Both strings together form the key, and failures surface as ServiceProviderException.
     */
    public LTILastClassMappingDTO findByContextGuidAndUserLogin( String contextGuid, String userLogin )
        throws ServiceProviderException;
}

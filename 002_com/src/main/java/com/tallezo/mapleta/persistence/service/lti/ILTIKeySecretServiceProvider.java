/*
 * Declares one lookup, on top of the base service contract, that returns the LTIKeySecretDTO
 * matching a consumer key.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

/**
 *  Interface to the LTIKeySecretServiceProvider
 */
public interface ILTIKeySecretServiceProvider extends IBaseServiceProvider
{
    /**
     * Storage failures arrive as ServiceProviderException rather than as DAO errors.
     */
    public LTIKeySecretDTO findByConsumerKey( String consumerKey ) throws ServiceProviderException;
}

/*
 * Declares the launch operations added to the base service contract: finding one LTILaunchDTO by
 * six identifying values, and deleting by consumer key.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;

/**
 *  Interface to the LTILaunchServiceProvider
 */
public interface ILTILaunchServiceProvider extends IBaseServiceProvider
{
    /**
     * Takes four strings and two numeric ids as one composite lookup.
     */
    public LTILaunchDTO findLaunch( String consumerKey,
            String contextId,
            String resourceLinkId,
            String userLogin,
            long classId,
            long assignmentId )
        throws ServiceProviderException;
    
    /**
     * Returns nothing, so callers learn of a failure only through ServiceProviderException.
     */
    public void deleteByConsumerKey( String consumerKey )
        throws ServiceProviderException;
}

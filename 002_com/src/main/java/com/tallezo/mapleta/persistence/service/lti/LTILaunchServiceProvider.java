/*
 * Wraps an LTILaunchDAO for two operations. One finds a launch record by consumer key, context id,
 * resource link id, user login, class id and assignment id, and the other deletes by consumer key.
 * setDAO casts the constructor's DAO into a typed field that both operations use, and each
 * operation converts DAOException into ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILaunchDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTILaunchServiceProvider extends BaseServiceProvider implements ILTILaunchServiceProvider
{
    /**
     * Assigned only in setDAO; both public operations call it without a null check.
     */
    private LTILaunchDAO dao;

    public LTILaunchServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // Throws ClassCastException for a non-null GenericDAO that is not an LTILaunchDAO.
        this.dao = ( LTILaunchDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
    /* (non-Javadoc)
     * @see 
     *  com.tallezo.mapleta.persistence.service.lti.ILTILaunchServiceProvider#findLaunch
     */
    @Override
    public LTILaunchDTO findLaunch( String consumerKey,
            String contextId,
            String resourceLinkId,
            String userLogin,
            long classId,
            long assignmentId )
        throws ServiceProviderException
    {
        try {
            // All six values are forwarded in declared order, so swapping contextId and
            // resourceLinkId, both Strings, would still compile yet pass mismatched values.
            return dao.findLaunch( consumerKey, contextId, resourceLinkId, userLogin, classId, assignmentId );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }
    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTILaunchServiceProvider#deleteByConsumerKey(java.lang.String)
     */
    @Override
    public void deleteByConsumerKey( String consumerKey ) throws ServiceProviderException
    {
        try {
            dao.deleteByConsumerKey( consumerKey );
        } catch (DAOException e) {
            // The delete has no result, so this exception is the only sign that it failed.
            throw new ServiceProviderException( e );
        }
    }

}

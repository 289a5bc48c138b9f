/*
 * Wraps an LTILastClassMappingDAO to fetch the mapping stored for a pair of context GUID and user
 * login. setDAO casts the DAO passed to the constructor into the typed field, dao() exposes that
 * field as a GenericDAO, and the lookup delegates to it while converting DAOException into
 * ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILastClassMappingDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTILastClassMappingServiceProvider extends BaseServiceProvider implements ILTILastClassMappingServiceProvider
{
    /**
     * Assigned only in setDAO; the lookup below dereferences it without a null check.
     */
    private LTILastClassMappingDAO dao;

    public LTILastClassMappingServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // The cast fails with ClassCastException if a non-null DAO is of another type.
        this.dao = ( LTILastClassMappingDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTILastClassMappingServiceProvider#findByContextGuidAndUserLogin(java.lang.String, java.lang.String)
     */
    @Override
    public LTILastClassMappingDTO findByContextGuidAndUserLogin( String contextGuid, String userLogin )
        throws ServiceProviderException
    {
        try {
            // Both arguments go to the DAO in the same order, and its result is returned as is.
            return dao.findByContextGuidAndUserLogin( contextGuid, userLogin );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }
}

/*
 * Wraps an LTIClassMappingDAO to look up class mappings by course GUID. setDAO casts the DAO into
 * a typed field, dao() exposes that field as a GenericDAO, and findByKey delegates to it while
 * turning DAOException into ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIClassMappingDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIClassMappingDTO;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTIClassMappingServiceProvider extends BaseServiceProvider implements ILTIClassMappingServiceProvider
{
    /**
     * Typed DAO, assigned only in setDAO and read by dao() and findByKey.
     */
    private LTIClassMappingDAO dao;

    public LTIClassMappingServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // Throws ClassCastException for any non-null GenericDAO that is not an LTIClassMappingDAO.
        this.dao = ( LTIClassMappingDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIClassMappingServiceProvider#findByKey(java.lang.String)
     */
    @Override
    public LTIClassMappingDTO findByKey( String courseGuid ) throws ServiceProviderException
    {
        try {
            return dao.findByKey( courseGuid );
        } catch (DAOException e) {
            // Callers see only ServiceProviderException, which is given the DAO error.
            throw new ServiceProviderException( e );
        }
    }

    
}

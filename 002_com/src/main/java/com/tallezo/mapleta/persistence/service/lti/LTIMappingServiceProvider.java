/*
 * Wraps an LTIMappingDAO to look up a mapping by resource GUID. setDAO casts the DAO passed to the
 * constructor into the typed field, dao() exposes it as a GenericDAO, and findByKey delegates to
 * it, turning DAOException into ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIMappingDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTIMappingServiceProvider extends BaseServiceProvider implements ILTIMappingServiceProvider
{
    /**
     * Only setDAO assigns this field, and findByKey dereferences it directly.
     */
    private LTIMappingDAO dao;

    public LTIMappingServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // A non-null DAO of any other type throws ClassCastException here.
        this.dao = ( LTIMappingDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }

    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIMappingServiceProvider#findByKey(java.lang.String)
     */
    @Override
    public LTIMappingDTO findByKey( String resourceGuid ) throws ServiceProviderException
    {
        try {
            // The DAO's result, including null, is returned unchanged.
            return dao.findByKey( resourceGuid );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }
}

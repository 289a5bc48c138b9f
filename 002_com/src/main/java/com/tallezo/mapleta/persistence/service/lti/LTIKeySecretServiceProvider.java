/*
 * Wraps an LTIKeySecretDAO to look up key/secret records by consumer key. The constructor gives
 * the DAO to the base class, setDAO casts it into the typed field, dao() returns that field, and
 * findByConsumerKey delegates to it, converting DAOException into ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIKeySecretDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTIKeySecretServiceProvider extends BaseServiceProvider implements ILTIKeySecretServiceProvider
{
    /**
     * Set only by setDAO; findByConsumerKey uses it without a null check, so it has to be assigned
     * before any lookup.
     */
    private LTIKeySecretDAO dao;

    public LTIKeySecretServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // A non-null DAO of another type causes ClassCastException here.
        this.dao = ( LTIKeySecretDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIKeySecretServiceProvider#findByConsumerKey(java.lang.String)
     */
    @Override
    public LTIKeySecretDTO findByConsumerKey( String consumerKey ) throws ServiceProviderException
    {
        try {
            // Whatever the DAO returns, including null, is passed back unchanged.
            return dao.findByConsumerKey( consumerKey );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }

}

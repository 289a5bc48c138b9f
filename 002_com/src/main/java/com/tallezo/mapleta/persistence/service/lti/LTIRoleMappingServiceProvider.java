/*
 * Wraps an LTIRoleMappingDAO to answer role-mapping queries: two single lookups by an LMS role
 * string and one call that returns a list. setDAO casts the DAO passed to the constructor into the
 * typed field, and dao() exposes it. Each query delegates to that field and converts DAOException
 * into ServiceProviderException, so callers deal with a single exception type.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIRoleMappingDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.util.List;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTIRoleMappingServiceProvider extends BaseServiceProvider implements ILTIRoleMappingServiceProvider
{
    /**
     * Assigned only in setDAO; all three queries dereference it without a null check.
     */
    private LTIRoleMappingDAO dao;

    public LTIRoleMappingServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // Throws ClassCastException for a non-null GenericDAO that is not an LTIRoleMappingDAO.
        this.dao = ( LTIRoleMappingDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIRoleMappingServiceProvider#findByKey(java.lang.String)
     */
    @Override
    public LTIRoleMappingDTO findByKey( String lmsRole ) throws ServiceProviderException
    {
        try {
            // Calls the DAO's findByKey, which is a different DAO method from the findByLmsRole
            // below, though both receive the same role string.
            return dao.findByKey( lmsRole );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }

    
    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIRoleMappingServiceProvider#findByLmsRole(java.lang.String)
     */
    @Override
    public LTIRoleMappingDTO findByLmsRole( String lmsRole ) throws ServiceProviderException
    {
        try {
            return dao.findByLmsRole( lmsRole );
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }


    /* (non-Javadoc)
     * @see com.tallezo.mapleta.persistence.service.lti.ILTIRoleMappingServiceProvider#getAllRoleMappings()
     */
    @Override
    public List<LTIRoleMappingDTO> getAllRoleMappings() throws ServiceProviderException
    {
        try {
            // The list comes straight from the DAO, with no copying or filtering here.
            return dao.getAllRoleMappings();
        } catch (DAOException e) {
            throw new ServiceProviderException( e );
        }
    }
}

/*
 * Binds an LTIFieldMappingDAO to the base service provider and adds no queries of its own: setDAO
 * casts the DAO into a typed field, and dao() hands that field back.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIFieldMappingDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;

/**
 *  Provide a layer of abstraction between the GUI and the DAOs.
 */
public class LTIFieldMappingServiceProvider extends BaseServiceProvider implements ILTIFieldMappingServiceProvider
{
    private LTIFieldMappingDAO dao;

    public LTIFieldMappingServiceProvider( GenericDAO dao )
    {
        super( dao );
    }


    protected void setDAO( GenericDAO dao )
    {
        // Fails with ClassCastException for any non-null GenericDAO of another type.
        this.dao = ( LTIFieldMappingDAO )dao;
    }

    protected GenericDAO dao()
    {
        return dao;
    }
    
}

/*
 * Declares role-mapping queries on top of the base service contract: two single lookups by an LMS
 * role string and one call that returns a list of mappings.
 */
package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.util.List;

/**
 *  Interface to the LTIRoleMappingServiceProvider
 */
public interface ILTIRoleMappingServiceProvider extends IBaseServiceProvider
{
    /**
     * Takes the same kind of argument as findByLmsRole, but implementations treat it as a separate
     * operation.
     */
    public LTIRoleMappingDTO findByKey( String lmsRole ) throws ServiceProviderException;

    public LTIRoleMappingDTO findByLmsRole( String lmsRole ) throws ServiceProviderException;

    public List<LTIRoleMappingDTO> getAllRoleMappings() throws ServiceProviderException;
}

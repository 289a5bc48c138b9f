package com.tallezo.mapleta.persistence.service.lti;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;

/**
 *  Interface to the LTIFieldMappingServiceProvider
 */
public interface ILTIFieldMappingServiceProvider extends IBaseServiceProvider
{
}

package com.tallezo.mapleta.persistence.service.systemproperty;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;

/**
 * Service for the system properties. Saving goes through the base operations.
 */
public interface ISystemPropertyServiceProvider extends IBaseServiceProvider {
}

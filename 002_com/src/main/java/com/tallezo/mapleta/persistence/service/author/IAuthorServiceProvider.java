package com.tallezo.mapleta.persistence.service.author;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;

/**
 * Service for the authors of content. Saving goes through the base operations.
 */
public interface IAuthorServiceProvider extends IBaseServiceProvider {
}

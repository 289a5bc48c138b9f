package com.tallezo.mapleta.persistence.service.externalassignment;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;

import java.util.List;

/**
 * Every method here can fail with ServiceProviderException. Saving and deleting come from
 * IBaseServiceProvider.
 */
public interface IExternalAssignmentServiceProvider extends IBaseServiceProvider {
	/**
	 * The external assignments of the class, by name.
	 */
	List<ExternalAssignmentDTO> findByClass(long classId) throws ServiceProviderException;

	/**
	 * The external assignment with the id, or null; a null id gives null.
	 */
	ExternalAssignmentDTO findByID(Long id) throws ServiceProviderException;

	/**
	 * The external assignment of the class with the name, or null.
	 */
	ExternalAssignmentDTO findByName(long classId, String name) throws ServiceProviderException;
}

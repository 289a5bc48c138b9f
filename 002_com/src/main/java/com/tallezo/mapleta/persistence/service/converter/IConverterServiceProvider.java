package com.tallezo.mapleta.persistence.service.converter;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;

import java.util.List;

/**
 * Service for the record of converted question banks.
 */
public interface IConverterServiceProvider extends IBaseServiceProvider {

	/**
	 * The questions of the bank at the location, ordered by topic, then by question.
	 */
	public List<ConverterDTO> getByLocation(String location) throws ServiceProviderException;

	/**
	 * True when a bank at the location has been converted.
	 */
	public boolean locationExists(String location) throws ServiceProviderException;
}

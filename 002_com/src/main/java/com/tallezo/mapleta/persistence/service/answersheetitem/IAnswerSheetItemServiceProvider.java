package com.tallezo.mapleta.persistence.service.answersheetitem;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.List;

/**
 * Every method here can fail with ServiceProviderException. Locations are the question-bank
 * locations that answer-sheet items converted from the file records refer to.
 */
public interface IAnswerSheetItemServiceProvider extends IBaseServiceProvider {
	int deleteByUserId(long userId) throws ServiceProviderException;

	List<String> findAllQBLocations() throws ServiceProviderException;

	/**
	 * The locations the items of the class with the given directory name refer to.
	 */
	List<String> findQBLocationsForClass(String dirName) throws ServiceProviderException;

	/**
	 * Points the items referring to the bank at the location to the questions the converter
	 * stored for it; returns the number of items changed.
	 */
	int updateQuestionRefs(String location) throws ServiceProviderException;
}

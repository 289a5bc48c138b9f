/*
 * Contract for the gradebook query service: each method takes a ClauseBean describing the search
 * and returns raw result rows as Object arrays, or a count, failing with ServiceProviderException.
 * GbkServiceProvider implements it by delegating to GbkDAO after its empty-query checks.
 */
package com.tallezo.mapleta.gbk.persistence.service;

import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.List;

public interface IGbkServiceProvider {
	public abstract List<Object[]> getExternalGrades(ClauseBean clauseBean) throws ServiceProviderException;
	/**
	 * Declared without public, yet interface methods are implicitly public, so it is as visible as
	 * the rest.
	 */
	abstract List<Object[]> getUsersInClass(ClauseBean clauseBean) throws ServiceProviderException;
	/**
	 * In GbkServiceProvider an ORDER_BY of 1 returns averages instead of individual grades; other
	 * values are passed on as the ordering.
	 */
	public abstract List<Object[]> getClassGrades(ClauseBean clauseBean, int ORDER_BY)
			throws ServiceProviderException;
	public abstract List<Object[]> getAssignmentGrades(ClauseBean clauseBean, int ORDER_BY)
			throws ServiceProviderException;
	public abstract List<Object[]> getQGroupGrades(ClauseBean clauseBean, int ORDER_BY)
			throws ServiceProviderException;
	public abstract List<Object[]> getStudentGrades(ClauseBean clauseBean, int ORDER_BY)
			throws ServiceProviderException;
	public abstract List<Object[]> getQuestionDetails(ClauseBean clauseBean, int ORDER_BY)
			throws ServiceProviderException;
	public abstract List<Object[]> getStudentReport(ClauseBean clauseBean) throws ServiceProviderException;
	public abstract List<Object[]> getBestStudentReport(ClauseBean clauseBean) throws ServiceProviderException;
	public abstract Integer getStudentAssignmentCount(ClauseBean clauseBean, Boolean passed, boolean isExternal)
			throws ServiceProviderException;
	public abstract List<Object[]> getQuestionStatistics(ClauseBean clauseBean, String sort)
			throws ServiceProviderException;
	public abstract List<Object[]> getQuestionStatisticResponses(ClauseBean clauseBean, String sort)
			throws ServiceProviderException;
}

/*
 * Gradebook service layer that forwards report queries described by a ClauseBean to a GbkDAO and
 * returns the raw Object[] rows. Nearly every method first asks the ClauseBean whether its query
 * (or external query) is empty and, if so, returns an empty list or zero without touching the DAO;
 * getUsersInClass is the exception. For the class, assignment, question-group and student grade
 * listings an ORDER_BY of 1 selects the DAO's average variant, and any other value is passed
 * through as the ordering. Every DAOException is logged and rethrown wrapped in a
 * ServiceProviderException.
 */
package com.tallezo.mapleta.gbk.persistence.service;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.persistence.dao.GbkDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GbkServiceProvider extends BaseServiceProvider implements IGbkServiceProvider {

    /**
     * Typed DAO used by every query; it is only assigned through setDAO, and dao() hands this same
     * field back to the base class.
     */
    GbkDAO                 dao;
    protected static Log logger = LogFactory.getLog(GbkServiceProvider.class);
	public GbkServiceProvider(GenericDAO dao) {
		super(dao);
	}
	@Override
	protected GenericDAO dao() {
		return this.dao;
	}
	/**
	 * Casts to GbkDAO, so passing any other GenericDAO throws ClassCastException here rather than
	 * at the first query.
	 */
	protected void setDAO(GenericDAO dao) {
		this.dao = (GbkDAO) dao;
	}
	
	public List<Object[]> getExternalGrades(ClauseBean clauseBean) throws ServiceProviderException{
		try {
			// External grades use isEmptyExternalQuery rather than isEmptyQuery as the
			// short-circuit test.
			if(clauseBean.isEmptyExternalQuery())
				return new ArrayList<Object[]>();
			else
				return dao.getExternalGrades(clauseBean);
		} catch (DAOException e) {
			// Logged here and kept as the cause of the wrapper, the pattern repeated in every
			// method below.
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getUsersInClass(ClauseBean clauseBean) throws ServiceProviderException{
		try {
			// No empty-query check here: the user list is always fetched from the DAO.
			return dao.getUsersInClass(clauseBean);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getClassGrades(ClauseBean clauseBean,int ORDER_BY) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			// ORDER_BY 1 means class averages, which take no ordering argument; any other value,
			// e.g. 2, goes to getClassGrades(clauseBean, 2) unchanged.
			switch (ORDER_BY) {
			case 1:
				return dao.getAverageClassGrades(clauseBean);
			default:
				return dao.getClassGrades(clauseBean,ORDER_BY);
			}
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getAssignmentGrades(ClauseBean clauseBean, int ORDER_BY) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			switch (ORDER_BY) {
			case 1:
				return dao.getAverageAssignmentGrades(clauseBean);
			default:
				return dao.getAssignmentGrades(clauseBean,ORDER_BY);
			}
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getQGroupGrades(ClauseBean clauseBean, int ORDER_BY) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			switch (ORDER_BY) {
			case 1:
				return dao.getAverageQGroupGrades(clauseBean);
			default:
				return dao.getQGroupGrades(clauseBean,ORDER_BY);
			}
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getStudentGrades(ClauseBean clauseBean, int ORDER_BY) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			switch (ORDER_BY) {
			case 1:
				return dao.getAverageStudentGrades(clauseBean);
			default:
				return dao.getStudentGrades(clauseBean,ORDER_BY);
			}
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * Unlike the grade listings above, ORDER_BY has no average branch here and always goes
	 * straight to the DAO.
	 */
	public List<Object[]> getQuestionDetails(ClauseBean clauseBean, int ORDER_BY) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			else
				return dao.getQuestionDetails(clauseBean,ORDER_BY);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getStudentReport(ClauseBean clauseBean) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			else			
				return dao.getStudentReport(clauseBean);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getBestStudentReport(ClauseBean clauseBean) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			else
				return dao.getBestStudentReport(clauseBean);
			
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public Integer getStudentAssignmentCount(ClauseBean clauseBean, Boolean passed, boolean isExternal) throws ServiceProviderException{
		try {
			// The emptiness test follows isExternal: an internal count checks isEmptyQuery, an
			// external one isEmptyExternalQuery, and either empty case answers 0 without a query.
			if(!isExternal&&clauseBean.isEmptyQuery())
				return 0;
			else if(isExternal&&clauseBean.isEmptyExternalQuery())
				return 0;			
			// passed is a boxed Boolean and is handed on as is, including null.
			return dao.getStudentAssignmentCount(clauseBean,passed, isExternal);
			
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * sort is a string passed untouched to the DAO; its meaning is decided there.
	 */
	public List<Object[]> getQuestionStatistics(ClauseBean clauseBean, String sort) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			else
				return dao.getQuestionStatistics(clauseBean,sort);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<Object[]> getQuestionStatisticResponses(ClauseBean clauseBean, String sort) throws ServiceProviderException{
		try {
			if(clauseBean.isEmptyQuery())
				return new ArrayList<Object[]>();
			else
				return dao.getQuestionStatisticResponses(clauseBean,sort);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
}

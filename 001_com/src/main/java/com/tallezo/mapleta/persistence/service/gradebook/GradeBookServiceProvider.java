/*
 * Serves gradebook reports, namely attempt counts, assignment and question scores, essay and item
 * responses, and item statistics, by forwarding to a GradebookDAO. Every DAO call is wrapped so a
 * DAOException surfaces as ServiceProviderException. Several report methods take an int active
 * flag and turn it into two filter arguments before the call. Test-record reading and the
 * external-assignment and external-test-record deletions do not use this DAO; they go to other
 * services obtained from ServiceFactory.
 */
package com.tallezo.mapleta.persistence.service.gradebook;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.GradebookDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GradeBookServiceProvider extends BaseServiceProvider implements IGradeBookServiceProvider {

	/**
	 * Assigned only in setDAO by a cast from GenericDAO, so every query method depends on setDAO
	 * having run with a GradebookDAO.
	 */
	GradebookDAO dao;
	protected static Log logger = LogFactory.getLog(GradeBookServiceProvider.class);

	public GradeBookServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {		
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (GradebookDAO) dao;
	}

	/**
	 * Gets the active TestRecords of the assignment's content in the given class.
	 */	
	public Collection<TestRecordDTO> retrieveActiveTestRecords(Assignment assignment,ClassConf classConf) throws ServiceProviderException{
		// The assignment's content id and the class DTO's cid select the records. Any exception
		// from the test record service propagates unchanged rather than being wrapped here.
		Collection<TestRecordDTO> records = ServiceFactory.testRecordService().getActive(assignment.getContentId(), classConf.getClassDTO().getCid());
		return records;
		
	}

	/**
	 * Deletion is handed to the external test record service as a whole collection; nothing here
	 * filters or checks the entities first.
	 */
	public void deleteExternalTestRecords(Collection<ExternalTestRecordDTO> entities) throws ServiceProviderException{
		ServiceFactory.externalTestRecordService().delete(entities);	
	}

	public void deleteExternalAssignment(ExternalAssignmentDTO entity) throws ServiceProviderException {
		ServiceFactory.externalAssignmentService().delete(entity);
	}
	
	/**
	 * The active flag becomes two arguments: the first is active == 0, the second is false only
	 * when active is 2 and null otherwise. For example, 0 gives (true, null), 1 gives (false,
	 * null), 2 gives (false, false), and any other value also gives (false, null). The same
	 * mapping appears in the extra-data and max/avg score methods.
	 */
	public List<IdCountCountScoreDTO> countAttempts(long classId, Long assignmentId, List<Short> roleIds, Date dateFrom, Date dateTo, int active, String userFilter) throws ServiceProviderException{
		try {
			return this.dao.countAttempts(classId, assignmentId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null, userFilter);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds)  throws ServiceProviderException{
		try {
			return this.dao.getAverageAssignmentScores(asgnId, classId, roleIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds)  throws ServiceProviderException{
		try {
			return this.dao.getMaxAssignmentScores(asgnId, classId, roleIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * The question-score methods return untyped Object[] rows straight from the DAO, so callers
	 * must know each row's column layout.
	 */
	public List<Object[]> getAverageQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId) throws ServiceProviderException {
		try {
			return this.dao.getAverageQuestionGroupScore(start, end, activityStatus, asgnId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getAverageQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup) throws ServiceProviderException{
		try {
			return this.dao.getAverageQuestionRefScore(start, end, activityStatus, asgnId, classId, quGroup);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getBestQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId)  throws ServiceProviderException{
		try {
			return this.dao.getBestQuestionGroupScore(start, end, activityStatus, asgnId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getBestQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup)  throws ServiceProviderException{
		try {
			return this.dao.getBestQuestionRefScore(start, end, activityStatus, asgnId, classId, quGroup);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getEssayResponses(long classId, long asgnId, int quGrp, int quRef, String sort, short roleId) throws ServiceProviderException {
		try {
			return this.dao.getEssayResponses(classId, asgnId, quGrp, quRef, sort, roleId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws ServiceProviderException {
		try {
			return this.dao.getExternalAssignmentAverages(asgnId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The latest and max extra-data variants below take the same arguments and use the same active
	 * mapping, differing only in the DAO query they call.
	 */
	public List<IdCountScoreCountDTO> getExtraData(long classId, List<Short> roleIds, Date dateFrom, Date dateTo, int active,String userFilter) throws ServiceProviderException{
		try {
			return this.dao.getExtraData(classId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null, userFilter);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}	
	
	public List<IdCountScoreCountDTO> getLatestExtraData(long classId, List<Short> roleIds, Date dateFrom, Date dateTo, int active, String userFilter)  throws ServiceProviderException{
		try {
			return this.dao.getLatestExtraData(classId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null,userFilter);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<IdCountScoreCountDTO> getMaxExtraData(long classId, List<Short> roleIds, Date dateFrom, Date dateTo, int active, String userFilter)  throws ServiceProviderException{
		try {
			return this.dao.getMaxExtraData(classId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null, userFilter);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Starts with an empty list, so an empty assignmentIds array returns that list without
	 * querying the DAO.
	 */
	public List<Object[]> getItemResponses(long classId, Long[] assignmentIds, String sort, short roleId) throws ServiceProviderException {
		List<Object[]> list = new ArrayList<Object[]>();
		try {
			if (assignmentIds.length > 0)
				list = this.dao.getItemResponses(classId, assignmentIds, sort, roleId);
			
			return list;
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Same empty-array short cut as getItemResponses: no ids means an empty list and no DAO call.
	 */
	public List<Object[]> getItemStatistics(long classId, Long[] assignmentIds, String sort, short roleId) throws ServiceProviderException {
		List<Object[]> list = new ArrayList<Object[]>();
		try {
			if (assignmentIds.length > 0)
				list = this.dao.getItemStatistics(classId, assignmentIds, sort, roleId);
			
			return list;
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getLastQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId) throws ServiceProviderException {
		try {
			return this.dao.getLastQuestionGroupScore(start, end, activityStatus, asgnId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	public List<Object[]> getLastQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup)  throws ServiceProviderException{
		try {
			return this.dao.getLastQuestionRefScore(start, end, activityStatus, asgnId, classId, quGroup);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Unlike the extra-data methods, this takes no user filter; the active flag maps as in
	 * countAttempts.
	 */
	public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId, List<Short> roleIds, Date dateFrom, Date dateTo, int active) throws ServiceProviderException{
		try {
			return this.dao.getMaxAndAvgAssignmentScores(classId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		
	}

	public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long userId, long classId, List<Short> roleIds, Date dateFrom, Date dateTo, int active) throws ServiceProviderException{
		try {
			return this.dao.getMaxAndAvgAssignmentScoresByUser(userId, classId, roleIds, dateFrom, dateTo, active == 0, active == 2 ? false : null);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		
	}
	
	/**
	 * This overload takes classId first and asgnId second. The overload below takes userId first
	 * and classId second, so swapping the argument order silently queries the wrong ids.
	 */
	public List<IdScoreDateDTO> getMostRecentAssignmentScores(long classId, long asgnId, List<Short> roleIds)  throws ServiceProviderException{
		try {
			return this.dao.getMostRecentAssignmentScores(classId, asgnId, roleIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Selects a single user's most recent scores across the class, with no role filter.
	 */
	public List<IdScoreDateDTO> getMostRecentAssignmentScores(long userId, long classId) throws ServiceProviderException {
		try {
			return this.dao.getMostRecentAssignmentScores(userId, classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	

}

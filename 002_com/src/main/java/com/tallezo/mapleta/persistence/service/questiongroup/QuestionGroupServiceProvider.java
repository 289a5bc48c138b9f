/*
 * Question group service that forwards to a QuestionGroupDAO, which setDAO narrows from the given
 * GenericDAO. Lookups that take an id array answer with a fresh empty list for a null or empty
 * array and run no query. The overloads taking a ClassDTO pass its id on. deleteGroups and
 * deleteGroupByName both reduce their input to ids first: the first gathers the ids of a
 * collection, and the second finds the group by name and then deletes it by id with the same
 * creator.
 */
package com.tallezo.mapleta.persistence.service.questiongroup;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionGroupDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.struts.util.LabelValueBean;

/**
 * Each method forwards to the DAO and rethrows any DAOException as ServiceProviderException.
 */
public class QuestionGroupServiceProvider extends BaseServiceProvider implements IQuestionGroupServiceProvider {

	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not a QuestionGroupDAO.
	 */
	QuestionGroupDAO dao;

	public QuestionGroupServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (QuestionGroupDAO) dao;
	}

	public QuestionGroupDTO getGroup(long groupId) throws ServiceProviderException {
		try {
			return this.dao.getGroup(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<QuestionGroupDTO> findGroups(ClassDTO creator) throws ServiceProviderException {
		try {
			// A null creator throws NullPointerException here, before the DAO is reached;
			// getGroupByName with a ClassDTO behaves the same way.
			return this.dao.findGroups(creator.getId());
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<QuestionGroupDTO> findGroups(Long[] creatorIds) throws ServiceProviderException {
		// No classes means no groups; an empty IN list would not parse.
		if (creatorIds == null || creatorIds.length == 0)
			return new ArrayList<QuestionGroupDTO>();
		try {
			return this.dao.findGroups(creatorIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public QuestionGroupDTO getGroupByName(String name, ClassDTO creator) throws ServiceProviderException {
		// Delegates to the long overload so both forms share one DAO call and one exception
		// wrapping.
		return getGroupByName(name, creator.getId());
	}

	public QuestionGroupDTO getGroupByName(String name, long creatorId) throws ServiceProviderException {
		try {
			return this.dao.getGroupByName(name, creatorId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public QuestionGroupDTO getGroupByNameAndParent(String name, Long parentId, long creatorId) throws ServiceProviderException {
		try {
			return this.dao.getGroupByNameAndParent(name, parentId, creatorId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<QuestionGroupDTO> getGroupsByQuestion(long questionId) throws ServiceProviderException {
		try {
			return this.dao.getGroupsByQuestion(questionId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<LabelValueBean> getTopGroupBeansByCreator(Long[] creatorIds) throws ServiceProviderException {
		// Same guard as findGroups: a null or empty array returns a new empty list instead of
		// running a query.
		if (creatorIds == null || creatorIds.length == 0)
			return new ArrayList<LabelValueBean>();
		try {
			return this.dao.getTopGroupBeansByCreator(creatorIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<IdNameDTO> getTopicGroupNamesByParent(long parentId) throws ServiceProviderException {
		try {
			return this.dao.getTopicGroupNamesByParent(parentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public Integer getChildrenCountByParentId(long parentId) throws ServiceProviderException {
		try {
			return this.dao.getChildrenCountByParentId(parentId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void saveGroup(QuestionGroupDTO group) throws ServiceProviderException {
		try {
			// Stores the group through the DAO's save; any failure to store comes back as a
			// ServiceProviderException.
			this.dao.save(group);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void deleteGroups(Collection<QuestionGroupDTO> groups) throws ServiceProviderException {
		// A null or empty collection deletes nothing and makes no DAO call.
		if (groups == null || groups.isEmpty())
			return;
		// The array is sized from the collection and filled in its iteration order, so groups with
		// ids 4 and 9 give [4, 9]. All the groups are then deleted in one DAO call.
		Long[] groupIds = new Long[groups.size()];
		int i = 0;
		for (QuestionGroupDTO group : groups) {
			groupIds[i++] = group.getId();
		}
		try {
			this.dao.deleteGroups(groupIds);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void deleteGroupById(long groupId, long creatorId) throws ServiceProviderException {
		try {
			this.dao.deleteGroupById(groupId, creatorId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public void deleteGroupByName(String name, long creatorId) throws ServiceProviderException {
		// The lookup and the delete both use creatorId, so only that class's group with this name
		// is removed. When no group matches, nothing happens and nothing is thrown. These are two
		// separate DAO calls, and each wraps its own failure.
		QuestionGroupDTO group = getGroupByName(name, creatorId);
		if (group != null) {
			deleteGroupById(group.getId(), creatorId);
		}
	}
}

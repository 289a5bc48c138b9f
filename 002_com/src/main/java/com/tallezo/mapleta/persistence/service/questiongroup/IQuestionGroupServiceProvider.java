package com.tallezo.mapleta.persistence.service.questiongroup;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.Collection;
import java.util.List;

import org.apache.struts.util.LabelValueBean;

/**
 * Question groups of the question bank. A group is created by a class (its creator) and may sit
 * under a parent group. Implementations rethrow every DAO failure as ServiceProviderException.
 */
public interface IQuestionGroupServiceProvider extends IBaseServiceProvider {

	public QuestionGroupDTO getGroup(long groupId) throws ServiceProviderException;

	/**
	 * The groups the class created, by name.
	 */
	public List<QuestionGroupDTO> findGroups(ClassDTO creator) throws ServiceProviderException;

	/**
	 * The groups any of the classes created, by name; none for a null or empty array.
	 */
	public List<QuestionGroupDTO> findGroups(Long[] creatorIds) throws ServiceProviderException;

	public QuestionGroupDTO getGroupByName(String name, ClassDTO creator) throws ServiceProviderException;

	public QuestionGroupDTO getGroupByName(String name, long creatorId) throws ServiceProviderException;

	public QuestionGroupDTO getGroupByNameAndParent(String name, Long parentId, long creatorId) throws ServiceProviderException;

	public List<QuestionGroupDTO> getGroupsByQuestion(long questionId) throws ServiceProviderException;

	/**
	 * Label (name) and value (id) of each top group any of the classes created.
	 */
	public List<LabelValueBean> getTopGroupBeansByCreator(Long[] creatorIds) throws ServiceProviderException;

	public List<IdNameDTO> getTopicGroupNamesByParent(long parentId) throws ServiceProviderException;

	public Integer getChildrenCountByParentId(long parentId) throws ServiceProviderException;

	public void saveGroup(QuestionGroupDTO group) throws ServiceProviderException;

	/**
	 * Deletes the groups and their question mappings; the questions stay.
	 */
	public void deleteGroups(Collection<QuestionGroupDTO> groups) throws ServiceProviderException;

	/**
	 * Deletes the group and its question mappings if the class created it.
	 */
	public void deleteGroupById(long groupId, long creatorId) throws ServiceProviderException;

	/**
	 * Deletes the class's group of that name, if any, and its question mappings.
	 */
	public void deleteGroupByName(String name, long creatorId) throws ServiceProviderException;
}

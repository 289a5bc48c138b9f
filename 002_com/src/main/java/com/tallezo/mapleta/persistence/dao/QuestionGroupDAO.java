package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.List;

import org.apache.struts.util.LabelValueBean;

/**
 * Lookups and removal of question groups. A group belongs to the class that created it and may sit
 * under a parent group; groups with no parent are top groups.
 */
public interface QuestionGroupDAO extends GenericDAO
{
    public QuestionGroupDTO getGroup(long id) throws DAOException;
    public List<QuestionGroupDTO> findGroups(long creatorId) throws DAOException;
    public List<QuestionGroupDTO> findGroups(Long[] creatorIds) throws DAOException;
    /**
     * A null creatorId matches a group of any creator.
     */
    public QuestionGroupDTO getGroupByName(String name, Long creatorId) throws DAOException;
    public QuestionGroupDTO getGroupByNameAndParent(String name, Long parentId, Long creatorId) throws DAOException;
    public List<QuestionGroupDTO> getGroupsByQuestion(long questionId) throws DAOException;
    public List<LabelValueBean> getTopGroupBeansByCreator(Long[] creatorIds) throws DAOException;
    public List<IdNameDTO> getTopicGroupNamesByParent(Long parentId) throws DAOException;
    public Integer getChildrenCountByParentId(long parentId) throws DAOException;
    /**
     * Removes the groups together with their question mappings.
     */
    public void deleteGroups(Long[] groupIds) throws DAOException;
    /**
     * Removes the group's question mappings, and the group itself only when creatorId created it.
     */
    public void deleteGroupById(long groupId, long creatorId) throws DAOException;
}

package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

/**
 * Which questions are placed in which question groups (the question_group_map rows).
 */
public interface QuestionGroupMapDAO extends GenericDAO
{
    /**
     * Places the question in the group unless it is there already.
     */
    public void addQuestionToGroup(long questionId, long groupId) throws DAOException;
    public int removeQuestionFromAllGroups(long questionId) throws DAOException;
    public Integer countQuestionsInGroup(long groupId) throws DAOException;
}

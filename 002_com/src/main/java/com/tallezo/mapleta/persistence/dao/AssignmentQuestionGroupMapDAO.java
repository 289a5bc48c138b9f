package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;

import java.util.List;

/**
 * The questions of assignment question groups (the assignment_question_group_map rows).
 */
public interface AssignmentQuestionGroupMapDAO extends GenericDAO
{
    /**
     * Returns the group's questions in their order in the group.
     */
    public List<AssignmentQuestionGroupMapDTO> findByGroupId(long groupId) throws DAOException;
}

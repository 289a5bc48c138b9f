package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;

import java.util.List;

/**
 * The question groups of assignments (the assignment_question_group rows).
 */
public interface AssignmentQuestionGroupDAO extends GenericDAO
{
    /**
     * Returns the assignment's groups in their order in the assignment.
     */
    public List<AssignmentQuestionGroupDTO> findByAssignmentId(long assignmentId) throws DAOException;
}

package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;

import java.util.List;

/**
 * Lookups and deletions of external test records; every method reports storage failures as
 * DAOException. The records returned carry the ids of their assignment, user, class and the user
 * who added them.
 */
public interface ExternalTestRecordDAO extends GenericDAO
{
    public int deleteByUserId(long userId) throws DAOException;

    public ExternalTestRecordDTO findByID(long id) throws DAOException;

    /**
     * One row per external assignment of the class that has records: the assignment id, the
     * average score and the number of records.
     */
    public List<IdScoreCountDTO> getAverageScoreAndCount(long classId) throws DAOException;

    public List<ExternalTestRecordDTO> getRecordsByClass(long classId) throws DAOException;

    public List<ExternalTestRecordDTO> getRecordsByAssignment(long assignmentId, long classId)
            throws DAOException;

    /**
     * The user's record of the external assignment in the class, or null.
     */
    public ExternalTestRecordDTO getRecordByUserAssignment(long assignmentId, long classId, long userId)
            throws DAOException;
}

package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;

import java.util.List;

/**
 * Lookups and deletions of test records; every method reports storage failures as DAOException.
 * The records returned carry the ids of their assignment and user only.
 */
public interface TestRecordDAO extends GenericDAO
{
    public int deleteByUserId(long userId) throws DAOException;

    /**
     * Whether any class holds a record of the assignment.
     */
    public boolean existByAssignment(long assignmentId) throws DAOException;

    public boolean existByClassAssignment(long classId, long assignmentId) throws DAOException;

    public List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws DAOException;

    /**
     * The records of the assignment in the class that are still being worked on.
     */
    public List<TestRecordDTO> getActive(long assignmentId, long classId) throws DAOException;

    public int getActiveCountByAssignment(long assignmentId, long classId) throws DAOException;

    /**
     * The highest score of the user's finished records of the assignment in the class, or null
     * when there is none.
     */
    public Double getBestScore(long classId, long userId, long assignmentId) throws DAOException;

    /**
     * The average score of the user's finished records of the assignment in the class, or null
     * when there is none.
     */
    public Double getAverageScore(long classId, long userId, long assignmentId) throws DAOException;

    /**
     * The records the filter selects, sorted by the order specification; a null specification
     * leaves the order open.
     */
    public List<TestRecordDTO> getTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
            throws DAOException;

    /**
     * One row per assignment and user among the records the filter selects: [Long assignment id,
     * Long user id, Double average score, Long record count].
     */
    public List<Object[]> getAveragedTestRecords(TestRecordFilter filter, TestRecordOrderSpec order)
            throws DAOException;
}

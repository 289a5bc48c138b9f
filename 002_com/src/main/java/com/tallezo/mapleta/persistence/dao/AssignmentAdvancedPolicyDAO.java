/*
 * Declares the persistence contract for advanced policy rows of an assignment class, each keyed by
 * the triple of assignment class id, and id and or id. Callers can look rows up by that key or by
 * class, replace a class's whole set at once, or delete rows by assignment class, by assignment
 * within one assignment class, or by assignment across a class.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;

import java.util.List;

public interface AssignmentAdvancedPolicyDAO extends GenericDAO {
    public AssignmentAdvancedPolicyDTO findById(long assignmentClassId, long andId, long orId) throws DAOException;

    public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException;

    public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws DAOException;

    public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException;

    public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws DAOException;

    public void deleteRecordsByAssignmentIdInClass(long classId, long assignmentId) throws DAOException;
}

package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.List;

/**
 * Lookups for assignments by id, by uid, and per user within a class.
 */
public interface AssignmentDAO extends GenericDAO
{
    public AssignmentDTO findByID(long id) throws DAOException;

    /**
     * Finds all completed assignments for a user in a class
     *
     * @param userID the id of the user
     * @param classID the id of the class
     * @return A list of all completed assignments for this user in the class
     * @throws DAOException if the method fails
     */
    public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userID, long classID)
            throws DAOException;

    /**
     * Loads the active assignments for a user in a class, active meaning assigned
     * and not completed.
     *
     * @param userID the id of the user that we want to get the assignments for
     * @param classID the id of the class the user is enrolled in
     * @return A list containing all the active assignments for a user
     * @throws DAOException if the method fails
     */
    public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userID, long classID)
            throws DAOException;
    public List<AssignmentDTO> findByIds(Long[] ids) throws DAOException;
    public Long getAssignmentIdByUid(String uid)throws DAOException;
    /**
     * After this, getAssignmentIdByUid finds the assignment under the new uid and
     * getUidByAssignmentId returns it.
     */
    public void updateUid(long assignmentId, String newAssignmentUid) throws DAOException;
    public String getUidByAssignmentId(long assignmentId) throws DAOException;
    /**
     * Takes the same id array as findByIds, plus a class id to narrow by.
     */
    public List<AssignmentDTO> findByIdsInClass(long classId, Long[] ids) throws DAOException;
}

/*
 * Declares reads of assignment records: by one id, by a set of ids, and the completed or active
 * assignments of a given user in a given class.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.util.List;

public interface AssignmentDAO extends GenericDAO {
    public AssignmentDTO findByID(long id) throws DAOException;

    public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userid, long classid) throws DAOException;

    public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userid, long classid) throws DAOException;

    public List<AssignmentDTO> findByIds(Long[] assignmentIds) throws DAOException;
}

/*
 * Declares the data-access operations for assignment_class rows, which place an assignment in a
 * class with a name, an order position and an optional parent row; AssignmentClassDAOJdbc
 * implements them with SQL.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.util.List;

public interface AssignmentClassDAO extends GenericDAO
{
    public AssignmentClassDTO findByID(long id) throws DAOException;
    public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException;
    public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException;
    public List<IdNameDTO> findByClassAndQuestionId(long classId, long questionId) throws DAOException;
    public Integer getCount() throws DAOException;
    public Integer getCountByClassId(long classId) throws DAOException;
    public Integer getCountByAssignmentId(long assignmentId) throws DAOException;
    public void updateOrderId(Long id, Long orderId) throws DAOException;
    public void updateParentId(Long id, Long parentId) throws DAOException;
    /**
     * The JDBC implementation of both switch methods shifts every row in the class whose order_id
     * is at least orderId, down by one (Up) or up by one (Down), not a single row.
     */
    public void switchOrderIdUp(Long classId, Long orderId)throws DAOException;
    public void switchOrderIdDown(Long classId, Long orderId) throws DAOException;
    public void resetParentId(Long parent) throws DAOException;
}

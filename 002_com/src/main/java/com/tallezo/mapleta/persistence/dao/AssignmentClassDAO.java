/*
 * Declares lookups, counts and ordering updates for assignment-class records, which tie an
 * assignment to a class with an order position and a parent. The two switch methods shift the
 * order position of a whole range of records in one class, while updateOrderId and updateParentId
 * each change one record by id.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;

import java.util.List;

public interface AssignmentClassDAO extends GenericDAO {
    public AssignmentClassDTO findByID(long id) throws DAOException;

    public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException;

    public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException;

    public Integer getCount() throws DAOException;

    public Integer getCountByClassId(long classId) throws DAOException;

    public void updateOrderId(Long id, Long orderId) throws DAOException;

    public void updateParentId(Long id, Long parentId) throws DAOException;

    public void switchOrderIdUp(Long classId, Long startOrderId) throws DAOException;

    public void switchOrderIdDown(Long classId, Long startOrderId) throws DAOException;
}

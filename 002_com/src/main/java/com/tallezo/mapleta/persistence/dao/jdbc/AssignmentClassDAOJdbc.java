/*
 * Maps assignment_class rows, each linking a class to an assignment with a name, order position,
 * total points, weighting, modification time and parent, to and from AssignmentClassDTO on top of
 * GenericJdbcDAO. New rows get their id from the table's sequence, which setEntityKey copies back,
 * and isPersistent treats any positive id as already stored. Beyond the generic hooks it offers
 * lookups by id, by class or by class plus assignment, row counts, and updates that set or shift
 * order_id values within one class.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class AssignmentClassDAOJdbc extends GenericJdbcDAO implements AssignmentClassDAO {
    private static final String SELECT_QUERY =
	"SELECT id, classid, assignmentid, name, order_id, totalpoints, weighting, lastmodified, parent FROM assignment_class ";
    /**
     * The trailing currval select returns the value the sequence just gave this session's insert,
     * which is the new row's id.
     */
    private static final String INSERT_QUERY =
	"INSERT INTO assignment_class(classid, assignmentid, name, order_id, totalpoints, weighting, lastmodified, parent) VALUES (?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('assignment_class_id_seq')";
    private static final String UPDATE_QUERY =
	"UPDATE assignment_class SET classid=?, assignmentid=?, name=?, order_id=?, totalpoints=?, weighting=?, lastmodified=?, parent=? WHERE id=?";
    private static final String DELETE_QUERY =
	"DELETE FROM assignment_class WHERE id=?";

    protected void setQueries() {
	this.setSelectQuery(SELECT_QUERY);
	this.setInsertQuery(INSERT_QUERY);
	this.setUpdateQuery(UPDATE_QUERY);
	this.setDeleteQuery(DELETE_QUERY);
    }

    protected Boolean isPersistent(Object entity) throws DAOException {
	AssignmentClassDTO dto = (AssignmentClassDTO)checkEntity(entity, AssignmentClassDTO.class);
	// Ids of 0 or below count as not yet stored: id 0 gives false, id 15 gives true.
	if(dto.getId() > 0) return true;
	return false;
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	try {
	    AssignmentClassDTO dto = (AssignmentClassDTO)checkEntity(entity, AssignmentClassDTO.class);
	    // Expects the key in column 1, as the trailing currval select of INSERT_QUERY provides.
	    dto.setId(rset.getLong(1));
	}
	catch(SQLException e) {
	    throw new DAOException(e);
	}
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
	AssignmentClassDTO dto = (AssignmentClassDTO)checkEntity(entity, AssignmentClassDTO.class);
	try {
	    return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentClassDTO dto = (AssignmentClassDTO)checkEntity(entity, AssignmentClassDTO.class);
	try {
	    // Converting lastModified to a Timestamp binds the full date and time; a null lastModified
	    // throws inside the try and comes out as a DAOException. Binding order follows the
	    // INSERT_QUERY column list.
	    return setParams(stmt, 1, new Object[] { dto.getClassId(), dto.getAssignmentId(), dto.getName(),
		    dto.getOrderId(), dto.getTotalpoints(), dto.getWeighting(), new Timestamp(dto.getLastModified().getTime()),
		    dto.getParentId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentClassDTO dto = (AssignmentClassDTO)checkEntity(entity, AssignmentClassDTO.class);
	try {
	    // Same order as the insert, with the id added last for the WHERE clause of UPDATE_QUERY.
	    return setParams(stmt, 1, new Object[] { dto.getClassId(), dto.getAssignmentId(), dto.getName(),
		    dto.getOrderId(), dto.getTotalpoints(), dto.getWeighting(), new Timestamp(dto.getLastModified().getTime()),
		    dto.getParentId(), dto.getId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
	AssignmentClassDTO dto = new AssignmentClassDTO();
	try {
	    int parameterIndex = 1; /* SELECT query */
	    dto.setId(rset.getLong(parameterIndex++));
	    dto.setClassId(rset.getLong(parameterIndex++));
	    dto.setAssignmentId(rset.getLong(parameterIndex++));
	    dto.setName(rset.getString(parameterIndex++));
	    dto.setOrderId(rset.getLong(parameterIndex++));
	    dto.setTotalpoints(rset.getDouble(parameterIndex++));
	    dto.setWeighting(rset.getDouble(parameterIndex++));
	    dto.setLastModified(getTimestamp(rset, parameterIndex++));
	    // JDBC getLong returns 0 for a NULL column, so a row with no parent comes back with
	    // parentId 0.
	    dto.setParentId(rset.getLong(parameterIndex++));
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
	return dto;
    }

    public AssignmentClassDTO findByID(long id) throws DAOException {
	return (AssignmentClassDTO)findOneWhere(" WHERE id=? ", new Object[]{ id });
    }

    public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException {
	// Looks up the link row for one assignment in one class; classId binds before assignmentId, in
	// placeholder order.
	return (AssignmentClassDTO)findOneWhere(" WHERE classid = ? AND assignmentid = ? ", new Object[]{ classId, assignmentId });
    }

    public Integer getCount() throws DAOException {
	return getCount("assignment_class", "", new Object[]{});
    }

    public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException {
	// Rows come back sorted by order_id ascending.
	return findListWhere(" WHERE classid = ? ORDER BY order_id ", new Object[]{ classId });
    }

    public void updateOrderId(Long id, Long orderId) throws DAOException {
	String queryString = "UPDATE assignment_class SET order_id=? WHERE id=?";
	// orderId is passed first and id second to match the SET then WHERE placeholder order.
	update(queryString, new Object[]{orderId, id});
    }

    public void updateParentId(Long id, Long parentId) throws DAOException {
	String queryString = "UPDATE assignment_class SET parent=? WHERE id=?";
	// parentId is passed first and id second, matching the placeholder order.
	update(queryString, new Object[]{parentId, id});
    }

    public Integer getCountByClassId(long classId) throws DAOException {
	// Counts only rows whose classid equals classId.
	return getCount("assignment_class", " WHERE classid=? ", new Object[]{ classId });
    }

    public void switchOrderIdUp(Long classId, Long startOrderId) throws DAOException {
	// Adds 1 to order_id of every row in the class at or below startOrderId: positions 1, 2, 3
	// with startOrderId 2 become 2, 3, 3, which frees position 1 and leaves two rows at 3.
	String queryString = "UPDATE assignment_class SET order_id=(order_id+1) WHERE classid=? AND order_id <= ?";
	update(queryString, new Object[]{classId, startOrderId});
    }

    public void switchOrderIdDown(Long classId, Long startOrderId) throws DAOException {
	// Subtracts 1 from order_id of every row in the class at or above startOrderId: positions 1,
	// 2, 3 with startOrderId 2 become 1, 1, 2, which frees position 3 and leaves two rows at 1.
	String queryString = "UPDATE assignment_class SET order_id=(order_id-1) WHERE classid=? AND order_id >= ?";
	update(queryString, new Object[]{classId, startOrderId});
    }
}

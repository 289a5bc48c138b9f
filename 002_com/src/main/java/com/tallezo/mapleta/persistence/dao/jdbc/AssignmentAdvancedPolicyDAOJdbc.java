/*
 * Maps rows of the assignment_advanced_policy table to and from AssignmentAdvancedPolicyDTO on top
 * of GenericJdbcDAO. setQueries registers the four base statements, the assign methods bind DTO
 * fields in the exact placeholder order of those statements, and getObjectFromResultSet reads
 * columns in SELECT_QUERY order. Rows have no generated id; assignment_class_id, and_id and or_id
 * together form the key. The bulk delete methods pass their own DELETE text to the inherited
 * delete call.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentAdvancedPolicyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class AssignmentAdvancedPolicyDAOJdbc extends GenericJdbcDAO implements AssignmentAdvancedPolicyDAO {
    /**
     * Column order here is the order getObjectFromResultSet reads by position, so adding or moving
     * a column means changing both.
     */
    private static final String SELECT_QUERY =
	"SELECT assignment_class_id, and_id, or_id, keyword, assignment_id, has FROM assignment_advanced_policy ";
    private static final String INSERT_QUERY =
	"INSERT INTO assignment_advanced_policy(assignment_class_id, and_id, or_id, keyword, assignment_id, has) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * The SET fields come first and the three key columns last, which is the order
     * assignUpdateFields binds them in.
     */
    private static final String UPDATE_QUERY =
	"UPDATE assignment_advanced_policy SET keyword=?, assignment_id=?, has=? WHERE assignment_class_id=? AND and_id=? AND or_id=?";
    private static final String DELETE_QUERY =
	"DELETE FROM assignment_advanced_policy WHERE assignment_class_id=? AND and_id=? AND or_id=?";

    protected void setQueries() {
	this.setSelectQuery(SELECT_QUERY);
	this.setInsertQuery(INSERT_QUERY);
	this.setUpdateQuery(UPDATE_QUERY);
	this.setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The insert binds all three key columns from the DTO and INSERT_QUERY returns no generated
     * value, so there is nothing to copy back into the entity.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    protected Boolean isPersistent(Object entity) throws DAOException {
	return null;
    }

    /**
     * Binds assignment_class_id, and_id and or_id starting at parameterIndex, matching the key
     * order in the WHERE clauses of UPDATE_QUERY and DELETE_QUERY, and hands back whatever
     * setParams returns.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
	AssignmentAdvancedPolicyDTO dto = (AssignmentAdvancedPolicyDTO)checkEntity(entity, AssignmentAdvancedPolicyDTO.class);
	try {
	    return setParams(stmt, parameterIndex, new Object[] { dto.getAssignmentClassId(), dto.getAndId(), dto.getOrId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentAdvancedPolicyDTO dto = (AssignmentAdvancedPolicyDTO)checkEntity(entity, AssignmentAdvancedPolicyDTO.class);
	try {
	    return setParams(stmt, 1, new Object[] { dto.getAssignmentClassId(), dto.getAndId(), dto.getOrId(), dto.getKeyword(), dto.getAssignmentId(), dto.has() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentAdvancedPolicyDTO dto = (AssignmentAdvancedPolicyDTO)checkEntity(entity, AssignmentAdvancedPolicyDTO.class);
	try {
	    return setParams(stmt, 1, new Object[] { dto.getKeyword(), dto.getAssignmentId(), dto.has(), dto.getAssignmentClassId(), dto.getAndId(), dto.getOrId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
	AssignmentAdvancedPolicyDTO dto = new AssignmentAdvancedPolicyDTO();
	try {
	    int parameterIndex = 1; /* SELECT query */
	    dto.setAssignmentClassId(rset.getLong(parameterIndex++));
	    dto.setAndId(rset.getLong(parameterIndex++));
	    dto.setOrId(rset.getLong(parameterIndex++));
	    dto.setKeyword(rset.getInt(parameterIndex++));
	    dto.setAssignmentId(rset.getLong(parameterIndex++));
	    dto.setHas(rset.getBoolean(parameterIndex++));
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
	return dto;
    }

    public AssignmentAdvancedPolicyDTO findById(long assignmentClassId, long andId, long orId) throws DAOException {
	return (AssignmentAdvancedPolicyDTO)findOneWhere(" WHERE assignment_class_id=? AND and_id=? AND or_id=? ", new Object[]{ assignmentClassId, andId, orId });
    }

    public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws DAOException {
	// Ordering by and_id then or_id groups a class's rows by and_id, with or_id ascending inside
	// each group.
	return (List<AssignmentAdvancedPolicyDTO>)findListWhere(" WHERE assignment_class_id = ? ORDER BY and_id, or_id", new Object[]{ assignmentClassId });
    }

    /**
     * Every row of the assignment class is deleted before save is called, so a row whose key is
     * absent from records is gone after the call, and rows in records are written without old rows
     * of the same key in the way.
     */
    public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws DAOException {
	deleteRecordsByAssignmentClassId(assignmentClassId);
	save(records);
    }

    public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws DAOException {
	String queryString = "DELETE FROM assignment_advanced_policy WHERE assignment_class_id=?";
	delete(queryString, new Object[] { assignmentClassId });
    }

    public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws DAOException {
	// Only rows that point at assignmentId within this one assignment class are removed; the same
	// assignment's rows under other assignment classes stay.
	String queryString = "DELETE FROM assignment_advanced_policy WHERE assignment_class_id=? AND assignment_id=? ";
	delete(queryString, new Object[] { assignmentClassId, assignmentId });
    }
    
    public void deleteRecordsByAssignmentIdInClass(long classId, long assignmentId) throws DAOException {
	// The correlated EXISTS keeps only policy rows whose assignment_class row has the given
	// classid, so one assignment's rows are removed across every assignment class of that class.
	// Parameters go assignmentId then classId, matching placeholder order.
	String queryString = "DELETE FROM assignment_advanced_policy WHERE assignment_id=? AND EXISTS (SELECT 1 FROM assignment_class a where a.classid=? AND a.id=assignment_advanced_policy.assignment_class_id )";
	delete(queryString, new Object[] { assignmentId, classId });
    }
}

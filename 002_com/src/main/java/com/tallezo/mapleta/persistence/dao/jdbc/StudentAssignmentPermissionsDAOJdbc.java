/*
 * Stores rows of student_assignment_permissions, each pairing a user id with an assignmentclassid
 * under a generated id. setQueries gives GenericJdbcDAO the four statements. The overrides bind
 * the two value columns, then the id for updates, and read rows back in SELECT_QUERY column order.
 * deleteByUserId removes all rows of one user in a single statement.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.StudentAssignmentPermissionsDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is the Jdbc implementation of the student_assignment_permissions table.
 */
public class StudentAssignmentPermissionsDAOJdbc extends GenericJdbcDAO implements StudentAssignmentPermissionsDAO {

	/**
	 * The column order id, userid, assignmentclassid is the read order of getObjectFromResultSet.
	 */
	private static final String SELECT_QUERY = "SELECT p.id, p.userid, p.assignmentclassid FROM student_assignment_permissions p ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO student_assignment_permissions(userid, assignmentclassid) VALUES (?, ?);SELECT currval('student_assignment_permissions_id_seq')";
	/**
	 * Placeholder order is userid, assignmentclassid, then the id for the WHERE clause, matching
	 * assignUpdateFields.
	 */
	private static final String UPDATE_QUERY = "UPDATE student_assignment_permissions SET userid=?, assignmentclassid=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM student_assignment_permissions WHERE id=?";

	@Override
	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			// The id read from the currval result replaces whatever id the DTO held before the
			// insert.
			checkEntity(entity, StudentAssignmentPermissionsDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		// An id of 0 or below marks a row not stored yet.
		return checkEntity(entity, StudentAssignmentPermissionsDTO.class).getId() > 0;
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		StudentAssignmentPermissionsDTO dto = checkEntity(entity, StudentAssignmentPermissionsDTO.class);
		try {
			// Binds only the id, at the caller's index, and returns what setParams returns.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		StudentAssignmentPermissionsDTO dto = checkEntity(entity, StudentAssignmentPermissionsDTO.class);
		try {
			// userid, then assignmentclassid, the column order of INSERT_QUERY.
			return setParams(stmt, 1, new Object[] { dto.getUserId(), dto.getAssignmentClassId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		StudentAssignmentPermissionsDTO dto = checkEntity(entity, StudentAssignmentPermissionsDTO.class);
		try {
			// The id comes last, for the WHERE clause.
			return setParams(stmt, 1, new Object[] { dto.getUserId(), dto.getAssignmentClassId(), dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		StudentAssignmentPermissionsDTO dto = new StudentAssignmentPermissionsDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			// getLong gives 0 for SQL NULL, so a NULL userid or assignmentclassid reads as 0.
			dto.setUserId(rset.getLong(parameterIndex++));
			dto.setAssignmentClassId(rset.getLong(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public int deleteByUserId(long userId) throws DAOException {
		// Matches on userid rather than id, so one call can remove many rows; the int returned is
		// what delete returns.
		return delete("DELETE FROM student_assignment_permissions WHERE userid=?", new Object[] { userId });
	}
}

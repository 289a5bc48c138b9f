/*
 * Maps AssignmentQuestionGroupDTO objects to assignment_question_group rows for the generic JDBC
 * base class. setQueries gives the base class its four SQL strings. The assign methods bind DTO
 * fields to each statement's placeholders, and getObjectFromResultSet reads a row back in SELECT
 * column order. The key of a new row comes back through setEntityKey. isPersistent tells stored
 * groups from new ones by their id.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This is the Jdbc implementation of the assignment_question_group table.
 */
public class AssignmentQuestionGroupDAOJdbc extends GenericJdbcDAO implements AssignmentQuestionGroupDAO {

	/**
	 * The column order fixes the read order in getObjectFromResultSet.
	 */
	private static final String SELECT_QUERY = "SELECT g.id, g.assignmentid, g.name, g.questionstopick, g.weighting, g.order_id FROM assignment_question_group g ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO assignment_question_group(assignmentid, name, questionstopick, weighting, order_id) VALUES (?, ?, ?, ?, ?);SELECT currval('assignment_question_group_id_seq')";
	/**
	 * The column order here must match the order assignUpdateFields binds values in, with the id
	 * last for the WHERE clause.
	 */
	private static final String UPDATE_QUERY = "UPDATE assignment_question_group SET assignmentid=?, name=?, questionstopick=?, weighting=?, order_id=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM assignment_question_group WHERE id=?";

	@Override
	protected void setQueries() {
		// These four strings are the only SQL the base class gets for this table;
		// findByAssignmentId adds only a WHERE clause to the select.
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			// Column 1 holds the value that the currval select at the end of INSERT_QUERY returns.
			checkEntity(entity, AssignmentQuestionGroupDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		// An id of 0 or below marks a group not stored yet.
		return checkEntity(entity, AssignmentQuestionGroupDTO.class).getId() > 0;
	}

	/**
	 * Binds the id starting at the index the caller gives, so it can follow other parameters, and
	 * passes back setParams' result.
	 */
	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		AssignmentQuestionGroupDTO dto = checkEntity(entity, AssignmentQuestionGroupDTO.class);
		try {
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentQuestionGroupDTO dto = checkEntity(entity, AssignmentQuestionGroupDTO.class);
		try {
			// The five values follow the column list of INSERT_QUERY: assignmentid, name,
			// questionstopick, weighting, order_id.
			return setParams(stmt, 1, new Object[] {
					dto.getAssignmentId(),
					dto.getName(),
					dto.getQuestionsToPick(),
					dto.getWeighting(),
					dto.getOrderId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentQuestionGroupDTO dto = checkEntity(entity, AssignmentQuestionGroupDTO.class);
		try {
			// The id comes last, for the WHERE clause.
			return setParams(stmt, 1, new Object[] {
					dto.getAssignmentId(),
					dto.getName(),
					dto.getQuestionsToPick(),
					dto.getWeighting(),
					dto.getOrderId(),
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		AssignmentQuestionGroupDTO dto = new AssignmentQuestionGroupDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setAssignmentId(rset.getLong(parameterIndex++));
			dto.setName(rset.getString(parameterIndex++));
			// questionstopick, weighting and order_id are read as ints, so a NULL in any of them
			// comes back as 0.
			dto.setQuestionsToPick(rset.getInt(parameterIndex++));
			dto.setWeighting(rset.getInt(parameterIndex++));
			dto.setOrderId(rset.getInt(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public List<AssignmentQuestionGroupDTO> findByAssignmentId(long assignmentId) throws DAOException {
		// The clause uses the alias g defined in SELECT_QUERY. Ordering by order_id gives the
		// groups in assignment order, but groups with equal order_id have no fixed order.
		return findListWhere(" WHERE g.assignmentid=? ORDER BY g.order_id ", new Object[] { assignmentId });
	}
}

/*
 * Maps AssignmentQuestionGroupMapDTO objects to rows of assignment_question_group_map and back,
 * through the protected overrides that GenericJdbcDAO declares. setQueries hands the base class
 * its four SQL statements. The assign methods bind parameters in the order of each statement's
 * placeholders. setEntityKey stores the id returned after an insert, and isPersistent uses that id
 * to tell a stored row from a new one. getObjectFromResultSet builds a DTO from the columns of
 * SELECT_QUERY, and findByGroupId uses it to list one group's rows in order.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentQuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentQuestionGroupMapDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This is the Jdbc implementation of the assignment_question_group_map table.
 */
public class AssignmentQuestionGroupMapDAOJdbc extends GenericJdbcDAO implements AssignmentQuestionGroupMapDAO {

	/**
	 * The column order fixes the read order in getObjectFromResultSet.
	 */
	private static final String SELECT_QUERY = "SELECT m.id, m.groupid, m.questionid, m.order_id, m.annotation, m.annotationposition FROM assignment_question_group_map m ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO assignment_question_group_map(groupid, questionid, order_id, annotation, annotationposition) VALUES (?, ?, ?, ?, ?);SELECT currval('assignment_question_group_map_id_seq')";
	/**
	 * Binds six values: the five data columns in the same order as INSERT_QUERY, then the id for
	 * the WHERE clause, which is the order assignUpdateFields follows.
	 */
	private static final String UPDATE_QUERY = "UPDATE assignment_question_group_map SET groupid=?, questionid=?, order_id=?, annotation=?, annotationposition=? WHERE id=?";
	/**
	 * Takes the id as its only placeholder, the one value assignKeyFields binds.
	 */
	private static final String DELETE_QUERY = "DELETE FROM assignment_question_group_map WHERE id=?";

	/**
	 * Each registered statement must keep its placeholders in the order its matching assign method
	 * binds them, or values land in the wrong columns.
	 */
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
			// Column 1 of the result is the currval from INSERT_QUERY, for example 57, which
			// becomes the DTO's id so later updates and deletes can find the row.
			checkEntity(entity, AssignmentQuestionGroupMapDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		// An id of 0 or below marks a row not stored yet.
		return checkEntity(entity, AssignmentQuestionGroupMapDTO.class).getId() > 0;
	}

	/**
	 * Starts at the given parameterIndex rather than at 1, so the id can follow other values
	 * already bound in the same statement.
	 */
	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		AssignmentQuestionGroupMapDTO dto = checkEntity(entity, AssignmentQuestionGroupMapDTO.class);
		try {
			// setParams returns the index after the last value it bound; for example, starting at
			// 1 with one value, it returns 2.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		// checkEntity yields the entity typed as the DTO before any value is read. The id is not
		// bound here because the sequence supplies it.
		AssignmentQuestionGroupMapDTO dto = checkEntity(entity, AssignmentQuestionGroupMapDTO.class);
		try {
			// The group id is read now, so a group saved after this map was built gives its new id.
			return setParams(stmt, 1, new Object[] {
					dto.getGroupId(),
					dto.getQuestionId(),
					dto.getOrderId(),
					dto.getAnnotation(),
					dto.getAnnotationPosition()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentQuestionGroupMapDTO dto = checkEntity(entity, AssignmentQuestionGroupMapDTO.class);
		try {
			// The id comes last, for the WHERE clause.
			return setParams(stmt, 1, new Object[] {
					dto.getGroupId(),
					dto.getQuestionId(),
					dto.getOrderId(),
					dto.getAnnotation(),
					dto.getAnnotationPosition(),
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Builds one DTO from the current row without moving the cursor; parameterIndex counts from 1
	 * to 6 across the SELECT_QUERY columns.
	 */
	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		AssignmentQuestionGroupMapDTO dto = new AssignmentQuestionGroupMapDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setGroupId(rset.getLong(parameterIndex++));
			dto.setQuestionId(rset.getLong(parameterIndex++));
			// order_id and annotationposition are read as int, the other numeric columns as long.
			dto.setOrderId(rset.getInt(parameterIndex++));
			dto.setAnnotation(rset.getString(parameterIndex++));
			dto.setAnnotationPosition(rset.getInt(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * Orders the group's rows by order_id, so callers get the questions in their stored position
	 * order.
	 */
	public List<AssignmentQuestionGroupMapDTO> findByGroupId(long groupId) throws DAOException {
		return findListWhere(" WHERE m.groupid=? ORDER BY m.order_id ", new Object[] { groupId });
	}
}

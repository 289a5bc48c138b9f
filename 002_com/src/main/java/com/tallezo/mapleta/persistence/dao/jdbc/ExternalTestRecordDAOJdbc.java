/*
 * Persists ExternalTestRecordDTO scores for external assignments in the external_testrecord table.
 * The database generates each id, which is read back after an insert through the SELECT currval
 * appended to INSERT_QUERY. Insert and update bind the same eight data values in one order, and
 * the update adds the id for its WHERE clause. getObjectFromResultSet reads the nine SELECT_QUERY
 * columns back in that order. Besides the finders, getAverageScoreAndCount runs its own grouped
 * query and reads each row with the inner IdScoreCountDAO instead of the table mapping.
 * deleteByUserId removes a user's records with a direct DELETE.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ExternalTestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ExternalTestRecordDAOJdbc extends GenericJdbcDAO implements ExternalTestRecordDAO {

	/**
	 * The column order here must match the read order in getObjectFromResultSet.
	 */
	private static final String SELECT_QUERY = "SELECT et.id, et.externalassignmentid, et.userid, et.addedby, et.classid, et.score, et.passingscore, et.\"date\", et.\"comment\" FROM external_testrecord et ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO external_testrecord (externalassignmentid, userid, addedby, classid, score, passingscore, \"date\", \"comment\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('externaltestrecord_id_seq')";
	/**
	 * Nine placeholders: the eight data columns, then the id. The date and comment columns are
	 * quoted in every statement here.
	 */
	private static final String UPDATE_QUERY = "UPDATE external_testrecord SET externalassignmentid=?, userid=?, addedby=?, classid=?, score=?, passingscore=?, \"date\"=?, \"comment\"=? WHERE id=?";
	/**
	 * Takes the id as its only placeholder.
	 */
	private static final String DELETE_QUERY = "DELETE FROM external_testrecord WHERE id=?";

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
			// Column 1 holds the currval of externaltestrecord_id_seq, for example 301, which
			// becomes the record's id.
			checkEntity(entity, ExternalTestRecordDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * An id of 0 or less is treated as not yet stored.
	 */
	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		return checkEntity(entity, ExternalTestRecordDTO.class).getId() > 0;
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		ExternalTestRecordDTO dto = checkEntity(entity, ExternalTestRecordDTO.class);
		try {
			// Binds only the id at parameterIndex and returns the index after it.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		ExternalTestRecordDTO dto = checkEntity(entity, ExternalTestRecordDTO.class);
		try {
			// Values must follow the column order of INSERT_QUERY. The assignment id is read when
			// the record is saved, so an assignment saved just before gives its new id.
			return setParams(stmt, 1, new Object[] {
					dto.getAssignmentId(),
					dto.getUserId(),
					dto.getAddedById(),
					dto.getClassId(),
					dto.getScore(),
					dto.getPassingScore(),
					dto.getDate(),
					dto.getComment()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		ExternalTestRecordDTO dto = checkEntity(entity, ExternalTestRecordDTO.class);
		try {
			// The id comes last to bind the WHERE clause.
			return setParams(stmt, 1, new Object[] {
					dto.getAssignmentId(),
					dto.getUserId(),
					dto.getAddedById(),
					dto.getClassId(),
					dto.getScore(),
					dto.getPassingScore(),
					dto.getDate(),
					dto.getComment(),
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		ExternalTestRecordDTO dto = new ExternalTestRecordDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setAssignmentId(rset.getLong(parameterIndex++));
			dto.setUserId(rset.getLong(parameterIndex++));
			dto.setAddedById(rset.getLong(parameterIndex++));
			dto.setClassId(rset.getLong(parameterIndex++));
			// score and passingscore are read as primitive doubles, so a NULL comes back as 0.0,
			// unlike the nullable total points of external assignments.
			dto.setScore(rset.getDouble(parameterIndex++));
			dto.setPassingScore(rset.getDouble(parameterIndex++));
			// The date goes through getTimestamp with the result set and column 8.
			dto.setDate(getTimestamp(rset, parameterIndex++));
			// comment is column 9, the last column of SELECT_QUERY.
			dto.setComment(rset.getString(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * Reads a row of getAverageScoreAndCount: assignment id, average score, count.
	 */
	private class IdScoreCountDAO implements ISelectDAO {
		/**
		 * Reads fixed positions 1 to 3, which must match the SELECT list of
		 * getAverageScoreAndCount; for example, a row (7, 82.5, 4) gives id 7, score 82.5 and
		 * count 4.
		 */
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				IdScoreCountDTO dto = new IdScoreCountDTO();
				dto.setId(rset.getLong(1));
				dto.setScore(rset.getDouble(2));
				dto.setCount(rset.getInt(3));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	public int deleteByUserId(long userId) throws DAOException {
		// Deletes every record of the user across all classes and assignments, and returns the int
		// that delete gives back.
		return delete("DELETE FROM external_testrecord WHERE userid=?", userId);
	}

	public ExternalTestRecordDTO findByID(long id) throws DAOException {
		return findOneWhere(" WHERE et.id=? ", id);
	}

	@SuppressWarnings("unchecked")
	public List<IdScoreCountDTO> getAverageScoreAndCount(long classId) throws DAOException {
		// Groups the class's records by assignment, so each element holds one assignment id with
		// the average and number of its scores; for example, scores 80 and 90 for one assignment
		// give 85.0 and 2. An assignment with no records in the class gives no element.
		return selectListWhere(new IdScoreCountDAO(),
				"SELECT et.externalassignmentid, AVG(et.score), COUNT(et.id) FROM external_testrecord et WHERE et.classid=? GROUP BY et.externalassignmentid ",
				"", classId);
	}

	@SuppressWarnings("unchecked")
	public List<ExternalTestRecordDTO> getRecordsByClass(long classId) throws DAOException {
		// Sorted by user, then by assignment, then by id, so each user's records sit together.
		return findListWhere(" WHERE et.classid=? ORDER BY et.userid, et.externalassignmentid, et.id ", classId);
	}

	@SuppressWarnings("unchecked")
	public List<ExternalTestRecordDTO> getRecordsByAssignment(long assignmentId, long classId) throws DAOException {
		// Both the assignment and the class must match; the list has no ORDER BY.
		return findListWhere(" WHERE et.externalassignmentid=? AND et.classid=? ", assignmentId, classId);
	}

	public ExternalTestRecordDTO getRecordByUserAssignment(long assignmentId, long classId, long userId) throws DAOException {
		// Selects one user's record for one assignment in one class.
		return findOneWhere(" WHERE et.externalassignmentid=? AND et.classid=? AND et.userid=? ", assignmentId, classId, userId);
	}
}

/*
 * Persists ExternalAssignmentDTO objects in the external_assignment table with a
 * database-generated id. One statement text runs the insert and then SELECT currval, and
 * setEntityKey copies the returned value into the DTO. isPersistent then treats any id above 0 as
 * a stored row. The insert and update bind the same five data values in the same order, and the
 * update adds the id for its WHERE clause. Rows are read back with a nullable total-points value,
 * and three finders select by class, by id, or by class and name.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ExternalAssignmentDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ExternalAssignmentDAOJdbc extends GenericJdbcDAO implements ExternalAssignmentDAO {

	/**
	 * The column order here must match the read order in getObjectFromResultSet.
	 */
	private static final String SELECT_QUERY = "SELECT ea.id, ea.classid, ea.\"name\", ea.weighting, ea.totalpoints, ea.lastmodified FROM external_assignment ea ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO external_assignment (classid, \"name\", weighting, totalpoints, lastmodified) VALUES (?, ?, ?, ?, ?);SELECT currval('externalassignment_id_seq')";
	/**
	 * name is quoted in every statement here, as it is in the select and in the finders.
	 */
	private static final String UPDATE_QUERY = "UPDATE external_assignment SET classid=?, \"name\"=?, weighting=?, totalpoints=?, lastmodified=? WHERE id=?";
	/**
	 * Takes the id as its only placeholder.
	 */
	private static final String DELETE_QUERY = "DELETE FROM external_assignment WHERE id=?";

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
			// Column 1 is the currval of externalassignment_id_seq from INSERT_QUERY, for example
			// 12, stored as the DTO's id.
			checkEntity(entity, ExternalAssignmentDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * An id of 0 or less is treated as not yet stored.
	 */
	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		return checkEntity(entity, ExternalAssignmentDTO.class).getId() > 0;
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		ExternalAssignmentDTO dto = checkEntity(entity, ExternalAssignmentDTO.class);
		try {
			// Binds only the id at parameterIndex and returns the next free index; for example,
			// called with 2, it returns 3.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		// The id is not bound here because the sequence supplies it on insert.
		ExternalAssignmentDTO dto = checkEntity(entity, ExternalAssignmentDTO.class);
		try {
			// Values must follow the column order of INSERT_QUERY.
			return setParams(stmt, 1, new Object[] {
					dto.getClassId(),
					dto.getName(),
					dto.getWeighting(),
					dto.getTotalPoints(),
					dto.getLastModified()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		ExternalAssignmentDTO dto = checkEntity(entity, ExternalAssignmentDTO.class);
		try {
			// The id comes last to bind the WHERE clause.
			return setParams(stmt, 1, new Object[] {
					dto.getClassId(),
					dto.getName(),
					dto.getWeighting(),
					dto.getTotalPoints(),
					dto.getLastModified(),
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		ExternalAssignmentDTO dto = new ExternalAssignmentDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setClassId(rset.getLong(parameterIndex++));
			dto.setName(rset.getString(parameterIndex++));
			// weighting is read as a primitive double, so a NULL weighting comes back as 0.0,
			// unlike the total points below.
			dto.setWeighting(rset.getDouble(parameterIndex++));
			// A NULL total stays null.
			double totalPoints = rset.getDouble(parameterIndex++);
			// wasNull must follow the getDouble of the same column; getDouble alone would turn
			// NULL into 0.0.
			dto.setTotalPoints(rset.wasNull() ? null : Double.valueOf(totalPoints));
			// getTimestamp takes the result set and column index, reading lastmodified from the
			// sixth column.
			dto.setLastModified(getTimestamp(rset, parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	@SuppressWarnings("unchecked")
	public List<ExternalAssignmentDTO> findByClass(long classId) throws DAOException {
		// Sorted by name, with the id breaking ties between assignments of the same name.
		return findListWhere(" WHERE ea.classid=? ORDER BY ea.\"name\", ea.id ", classId);
	}

	public ExternalAssignmentDTO findByID(long id) throws DAOException {
		return findOneWhere(" WHERE ea.id=? ", id);
	}

	/**
	 * Matches a class and an exact name.
	 */
	public ExternalAssignmentDTO findByName(long classId, String name) throws DAOException {
		return findOneWhere(" WHERE ea.classid=? AND ea.\"name\"=? ", classId, name);
	}
}

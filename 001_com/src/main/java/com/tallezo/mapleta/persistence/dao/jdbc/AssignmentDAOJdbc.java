/*
 * Reads and writes assignment rows over JDBC. The SQL strings registered in setQueries drive the
 * base class's generic select, insert, update and delete. The hook methods bind DTO fields to
 * statement parameters in the same order as those strings' placeholders, and map result columns
 * back in SELECT_FIELD_LIST order. The insert string ends with a currval select, and setEntityKey
 * reads column 1 of a result set into the DTO id. The finders append WHERE fragments, joins and IN
 * lists to the base select.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AssignmentDAOJdbc extends GenericJdbcDAO implements AssignmentDAO {

	/**
	 * Column order here must match the indexes 1 to 7 read in getObjectFromResultSet, so a new
	 * column has to be added in both places.
	 */
	public static final String SELECT_FIELD_LIST = " a.id, a.classid, a.\"name\", a.weighting, a.totalpoints, a.lastmodified, a.uid ";

	private static final String SELECT_QUERY = "SELECT " + SELECT_FIELD_LIST + " FROM \"assignment\" a ";
	/**
	 * The id is left out of the column list, and the trailing currval select returns the sequence
	 * value that the insert just drew. The placeholders follow the order bound in
	 * assignInsertFields.
	 */
	private static final String INSERT_QUERY = "INSERT INTO \"assignment\" (classid, \"name\", weighting, totalpoints, lastmodified, uid) VALUES (?, ?, ?, ?, ?, ?);SELECT currval('assignment_id_seq')";
	/**
	 * The uid is not written here; only updateUid changes it. The id fills the last placeholder,
	 * as bound at the end of assignUpdateFields.
	 */
	private static final String UPDATE_QUERY = "UPDATE \"assignment\" SET classid=?, \"name\"=?, weighting=?, totalpoints=?, lastmodified=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM \"assignment\" WHERE id=?";
	/**
	 * DISTINCT is needed because a join with testrecord yields one row per matching record, which
	 * could repeat the same assignment.
	 */
	private static final String SELECT_DISTINCT_QUERY = "SELECT DISTINCT " + SELECT_FIELD_LIST + " FROM \"assignment\" a ";
	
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
			((AssignmentDTO) checkEntity(entity, AssignmentDTO.class)).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		// An id of zero or below counts as not yet stored, so a new DTO must keep its id at 0 or
		// less until it is inserted.
		if (((AssignmentDTO) checkEntity(entity, AssignmentDTO.class)).getId() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		AssignmentDTO dto = (AssignmentDTO) checkEntity(entity, AssignmentDTO.class);
		try {
			// Binds only the id at the given index and passes back whatever setParams returns.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentDTO dto = (AssignmentDTO) checkEntity(entity, AssignmentDTO.class);
		try {
			// The uid is a 36-character UUID followed by "-" and the class id
			if (dto.getUid() == null || dto.getUid().length() < 36) {
				dto.setUid(UUID.randomUUID().toString() + "-" + dto.getClassId());
			} else if (dto.getUid().length() >= 36) {
				dto.setUid(dto.getUid().substring(0, 36) + "-" + dto.getClassId());
			}
			return setParams(stmt, 1, new Object[] { 
					dto.getClassId(),
					dto.getName(),
					dto.getWeighting(),
					dto.getTotalPoints(),
					dto.getLastModified(),
					dto.getUid()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		AssignmentDTO dto = (AssignmentDTO) checkEntity(entity, AssignmentDTO.class);
		try {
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

		AssignmentDTO dto = new AssignmentDTO();

		try {
			int parameterIndex = 1;
			// Each index advances in step with SELECT_FIELD_LIST, so reordering that list shifts
			// every value read here.
			dto.setId(rset.getLong(parameterIndex++));
			dto.setClassId(rset.getLong(parameterIndex++));
			dto.setName(rset.getString(parameterIndex++));
			dto.setWeighting(rset.getDouble(parameterIndex++));
			dto.setTotalPoints(rset.getDouble(parameterIndex++));
			dto.setLastModified(getTimestamp(rset, parameterIndex++));
			dto.setUid(rset.getString(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}

		return dto;
	}

	@Override
	public AssignmentDTO findByID(long id) throws DAOException {
		return (AssignmentDTO)findOneWhere(" WHERE id=? ", new Object[]{ id });
	}
	
	@Override
	public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(
			long userId, long classId) throws DAOException {
		// Returns each assignment of the class that has at least one fully graded test record for
		// this user.
		return selectListWhere(SELECT_DISTINCT_QUERY, ", testrecord t WHERE t.assignmentid=a.id AND t.fullygraded=TRUE AND t.userid=? AND t.classid=? ", new Object[]{userId, classId});
	}
	
	@Override
	public List<AssignmentDTO> getActiveAssignmentsForUserinClass(
			long userId, long classId) throws DAOException {
		return selectListWhere(SELECT_DISTINCT_QUERY, ", testrecord t WHERE t.assignmentid=a.id AND t.active=TRUE AND t.userid=? AND t.classid=? ", new Object[]{userId, classId});
	}
	
	public List<AssignmentDTO> findByIds(Long[] assignmentIds) throws DAOException {
		if (assignmentIds==null || assignmentIds.length == 0)
			return new ArrayList<AssignmentDTO>();
		// A null or empty array returns a new empty list without querying. The ids are built into
		// the SQL by createInCondition, so no parameters are bound.
		return findListWhere(" WHERE a.id IN "+createInCondition(assignmentIds), new Object[]{});
	}

	public Long getAssignmentIdByUid (String uid) throws DAOException {
		Long id = (Long) selectOneWhere(new BaseJdbcDAO.LongDAO(), " SELECT id FROM assignment WHERE uid=? ", "", new Object[]{uid});
		// When no row matches, the method returns 0 rather than null, which fits the rule in
		// isPersistent that ids of zero or below are not stored.
		return (id==null) ? 0L: id.longValue();
	}
	
	@Override
	public void updateUid (long id, String uid) throws DAOException {
		update("UPDATE assignment SET uid=? WHERE id=?", new Object[]{ uid, id });
	}

	@Override
	public String getUidByAssignmentId(long assignmentId) throws DAOException {
		return (String) selectOneWhere(new BaseJdbcDAO.StringDAO(), " SELECT uid FROM assignment WHERE id=? ", "", new Object[]{assignmentId });
	}

	@Override
	public List<AssignmentDTO> findByIdsInClass(long classId, Long[] assignmentIds) throws DAOException {
		if(assignmentIds==null || assignmentIds.length == 0)
			return new ArrayList<AssignmentDTO>();
		// Only classId is bound. The rows come back in the order_id order of assignment_class, not
		// in the order of the given ids.
		return findListWhere(" , assignment_class ac WHERE ac.assignmentid=a.id AND ac.classid=? AND a.id IN "+createInCondition(assignmentIds)+" ORDER BY ac.order_id ", new Object[]{classId});
	}
}

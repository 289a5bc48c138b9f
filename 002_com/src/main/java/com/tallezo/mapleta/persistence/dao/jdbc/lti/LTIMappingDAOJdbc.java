/*
 * Persists lti_mapping rows, which tie one resource GUID to a class id, an assignment id and two
 * launch flags, through the GenericJdbcDAO hooks overridden below. The resource GUID is the single
 * key: isPersistent, assignKeyFields, UPDATE_QUERY, DELETE_QUERY and findByKey all select on it
 * alone. Each binder lists its values in the placeholder order of its statement, and
 * getObjectFromResultSet reads columns in SELECT_QUERY order.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIMappingDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTIMappingDAOJdbc extends GenericJdbcDAO implements
		LTIMappingDAO {
	
	private final static String SELECT_QUERY = "SELECT resource_guid, class_id, assignment_id, class_home_launch, system_home_launch FROM lti_mapping";

	private final static String INSERT_QUERY = "INSERT INTO lti_mapping(resource_guid, class_id, assignment_id, class_home_launch, system_home_launch)  VALUES (?, ?, ?, ?, ?)";

	/**
	 * Every non-key column is rewritten on update, so a DTO saved this way must carry all four
	 * values, not just the changed ones.
	 */
	private final static String UPDATE_QUERY = "UPDATE lti_mapping SET class_id=?, assignment_id=?, class_home_launch=?, system_home_launch=? WHERE resource_guid=?";

	private final static String DELETE_QUERY = "DELETE FROM lti_mapping where resource_guid=?";

	@Override
	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);

	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset)
			throws DAOException {
		LTIMappingDTO dto = (LTIMappingDTO) checkEntity(entity,
				LTIMappingDTO.class);
		try {
			// Only the GUID is copied, from column 1 of the given result set; the other fields
			// keep their current values.
			dto.setResourceGuid(rset.getString(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		LTIMappingDTO dto = (LTIMappingDTO) checkEntity(entity,
				LTIMappingDTO.class);
		// The lookup uses the key column only, so a stored row counts as persistent whatever its
		// class id or assignment id is.
		if (findOneWhere(" WHERE resource_guid=?", new Object[] {dto.getResourceGuid()}) != null) {
			return true;
		} else{
			return false;
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity)
			throws DAOException {
		LTIMappingDTO dto = (LTIMappingDTO) checkEntity(entity,
				LTIMappingDTO.class);
		try {
			int parameterIndex = 1;
			// The two flags are passed as boolean values and fill the class_home_launch and
			// system_home_launch placeholders in fourth and fifth place.
			return setParams(stmt, parameterIndex, new Object[]{dto.getResourceGuid(),
					dto.getClassId(), dto.getAssignmentId(), 
					dto.isClassHomeLaunch(), dto.isSystemHomeLaunch()});
		} catch (Exception e) { throw new DAOException(e); }
	}
	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity)
			throws DAOException {
		LTIMappingDTO dto = (LTIMappingDTO) checkEntity(entity,
				LTIMappingDTO.class);
		try {
			int parameterIndex = 1;
			// The resource GUID goes last because it fills the WHERE placeholder that follows the
			// four SET values.
			return setParams(stmt, parameterIndex, new Object[] { dto.getClassId(),
					dto.getAssignmentId(), dto.isClassHomeLaunch(), dto.isSystemHomeLaunch(), dto.getResourceGuid() });
		} catch (Exception e) { throw new DAOException(e); }
	}
	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity,
			final int parameterIndex) throws DAOException {
		LTIMappingDTO dto = (LTIMappingDTO) checkEntity(entity,
				LTIMappingDTO.class);
		try {
			return setParams(stmt, parameterIndex, new Object[] { dto.getResourceGuid() });
		} catch (Exception e) { throw new DAOException(e); }
	}

	@Override
	protected LTIMappingDTO getObjectFromResultSet(ResultSet rset)
			throws DAOException {
		LTIMappingDTO dto = new LTIMappingDTO();
		try {
			int parameterIndex = 1;
			dto.setResourceGuid(rset.getString(parameterIndex++));
			dto.setClassId(rset.getLong(parameterIndex++));
			// Numeric columns that are SQL NULL read back as 0 and flag columns as false, by the
			// JDBC getLong and getBoolean rules.
			dto.setAssignmentId(rset.getLong(parameterIndex++));
			dto.setClassHomeLaunch(rset.getBoolean(parameterIndex++));
			dto.setSystemHomeLaunch(rset.getBoolean(parameterIndex++));
		} catch(Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	@Override
	public LTIMappingDTO findByKey(String resourceGuid)
			throws DAOException {
		String where = " WHERE resource_guid=?";
		return (LTIMappingDTO)findOneWhere(where, new Object[] { resourceGuid });
	}
}

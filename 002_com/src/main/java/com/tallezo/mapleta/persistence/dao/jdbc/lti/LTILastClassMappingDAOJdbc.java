/*
 * Maps rows of the lti_last_class_mapping table to and from LTILastClassMappingDTO objects. Each
 * row holds one class id for a pair of context GUID and user login. The class plugs into
 * GenericJdbcDAO by giving its four SQL statements in setQueries and by overriding hooks that bind
 * DTO fields to statement placeholders or read them back from result sets. Each bind method must
 * list its values in the same order as the placeholders of its statement. getObjectFromResultSet
 * must follow the column order of SELECT_QUERY.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILastClassMappingDAO;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTILastClassMappingDAOJdbc extends GenericJdbcDAO implements
		LTILastClassMappingDAO {
	
	private final static String SELECT_QUERY = "SELECT context_guid, class_id, user_login FROM lti_last_class_mapping";

	private final static String INSERT_QUERY = "INSERT INTO lti_last_class_mapping(context_guid, class_id, user_login)  VALUES (?, ?, ?)";

	/**
	 * Only class_id changes on update, and context_guid with user_login acts as the key. So
	 * assignUpdateFields binds the new class id first and the two key values after it.
	 */
	private final static String UPDATE_QUERY = "UPDATE lti_last_class_mapping SET class_id=? WHERE context_guid=? and user_login=?";

	private final static String DELETE_QUERY = "DELETE FROM lti_last_class_mapping where context_guid=? and user_login=?";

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
		// Copies the first two columns of the given result set into the DTO's context GUID and
		// user login, and leaves the class id as it was.
		LTILastClassMappingDTO dto = (LTILastClassMappingDTO) checkEntity(
				entity, LTILastClassMappingDTO.class);
		try {
			dto.setContextGuid(rset.getString(1));
			dto.setUserLogin(rset.getString(2));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		LTILastClassMappingDTO dto = (LTILastClassMappingDTO) checkEntity(
				entity, LTILastClassMappingDTO.class);
		// A row counts as stored when a lookup on the same key pair finds one; the result is true
		// or false, never null.
		if (findOneWhere(" WHERE context_guid=? and user_login=?", new Object[] {
				dto.getContextGuid(), dto.getUserLogin() }) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity)
			throws DAOException {
		LTILastClassMappingDTO dto = (LTILastClassMappingDTO) checkEntity(
				entity, LTILastClassMappingDTO.class);
		try {
			int parameterIndex = 1;
			return setParams(stmt, parameterIndex, new Object[] { dto.getContextGuid(),
					dto.getClassId(), dto.getUserLogin() });
		} catch (Exception e) { throw new DAOException(e); }
	}
	
	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		LTILastClassMappingDTO dto = (LTILastClassMappingDTO) checkEntity(
				entity, LTILastClassMappingDTO.class);
		try {
			int parameterIndex = 1;
			// The order follows UPDATE_QUERY: the class_id=? placeholder comes first, then the two
			// WHERE placeholders.
			return setParams(stmt, parameterIndex, new Object[] { dto.getClassId(),
					dto.getContextGuid(), dto.getUserLogin() });
		} catch (Exception e) { throw new DAOException(e); }
	}
	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, final int parameterIndex) throws DAOException {
		LTILastClassMappingDTO dto = (LTILastClassMappingDTO) checkEntity(entity,
				LTILastClassMappingDTO.class);
		try {
			// Binds just the two key values, starting at the index the caller passes rather than
			// at 1, so they can follow other parameters in a statement.
			return setParams(stmt, parameterIndex, new Object[] { dto.getContextGuid(),
					dto.getUserLogin() });
		} catch (Exception e) { throw new DAOException(e); }
	}

	@Override
	protected LTILastClassMappingDTO getObjectFromResultSet(ResultSet rset)
			throws DAOException {
		LTILastClassMappingDTO dto = new LTILastClassMappingDTO();
		try {
			int parameterIndex = 1;
			dto.setContextGuid(rset.getString(parameterIndex++));
			// getLong yields 0 when class_id is SQL NULL, so a missing class id reads back as 0.
			dto.setClassId(rset.getLong(parameterIndex++));
			dto.setUserLogin(rset.getString(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	@Override
	public LTILastClassMappingDTO findByContextGuidAndUserLogin(
			String contextGuid, String userLogin) throws DAOException {
		String where = " WHERE context_guid=? and user_login=?";
		return (LTILastClassMappingDTO)findOneWhere(where, new Object[] {contextGuid, userLogin});
	}
	
}

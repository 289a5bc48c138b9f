/*
 * Provides JDBC data access for lti_field_mapping rows, each pairing an external parameter with a
 * user profile field and a priority. GenericJdbcDAO receives the four SQL statements and calls
 * back here to bind DTO fields and rebuild DTOs. Rows are keyed by a numeric id drawn from a
 * sequence on insert. A DTO counts as persistent only when its id is positive.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIFieldMappingDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIFieldMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTIFieldMappingDAOJdbc extends GenericJdbcDAO implements LTIFieldMappingDAO {
		
	private static final String SELECT_QUERY = "SELECT id, external_parameter, user_profile_field, priority FROM lti_field_mapping";
	/**
	 * The second statement uses PostgreSQL currval to return the id just drawn from the sequence
	 * in this session. This pairs with setEntityKey, which reads column 1 as the id.
	 */
	private static final String INSERT_QUERY = "INSERT INTO lti_field_mapping(external_parameter, user_profile_field, priority)  VALUES (?, ?, ?); SELECT currval('lti_field_mapping_id_seq')";
	private static final String UPDATE_QUERY = "UPDATE lti_field_mapping SET external_parameter=?, user_profile_field=?, priority=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM lti_field_mapping where id=?";

	@Override
	 protected void setQueries() {
		 setSelectQuery(SELECT_QUERY);
		 setInsertQuery(INSERT_QUERY);
		 setUpdateQuery(UPDATE_QUERY);
		 setDeleteQuery(DELETE_QUERY);
	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		LTIFieldMappingDTO dto = checkEntity(entity, LTIFieldMappingDTO.class);
		try {
			dto.setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		LTIFieldMappingDTO dto = checkEntity(entity, LTIFieldMappingDTO.class);
		// No lookup is made here: id 0 gives false and id 7 gives true.
		if(dto.getId() > 0){
			return true;
		}
		return false;
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		LTIFieldMappingDTO dto = checkEntity(entity, LTIFieldMappingDTO.class);
		try {
			return setParams(stmt, 1, new Object[]{
					dto.getExternalParameter(),
					dto.getUserProfileField(),
					dto.getPriority()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		LTIFieldMappingDTO dto = checkEntity(entity, LTIFieldMappingDTO.class);
		try {
			// Binds the same three values as the insert, then the id for the WHERE placeholder at
			// position 4.
			return setParams(stmt, 1, new Object[]{
					dto.getExternalParameter(),
					dto.getUserProfileField(),
					dto.getPriority(),
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		LTIFieldMappingDTO dto = checkEntity(entity, LTIFieldMappingDTO.class);
		try {
			// Binds the id at the index the caller supplies, matching the WHERE id=? of
			// DELETE_QUERY.
			return setParams(stmt, parameterIndex, new Object[]{
					dto.getId()
			});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected LTIFieldMappingDTO getObjectFromResultSet(ResultSet rset) throws DAOException {
		LTIFieldMappingDTO dto = new LTIFieldMappingDTO();
		try {			
			// This counter must stay aligned with SELECT_QUERY, so a column added there must be
			// read here at the same position.
			int parameterIndex = 1;
			
			//id, external_parameter, user_profile_field, priority
			dto.setId(rset.getLong(parameterIndex++));
			dto.setExternalParameter(rset.getString(parameterIndex++));
			dto.setUserProfileField(rset.getString(parameterIndex++));
			dto.setPriority(rset.getLong(parameterIndex++));
			
			return dto;
			
		} catch(Exception e){
			throw new DAOException(e);
		}
	}


}

/*
 * Reads and writes lti_role_mapping rows, each pairing an LMS role string with a role id from
 * roleprivileges, and adds that table's role name when reading. It gives its SQL to GenericJdbcDAO
 * and overrides the binding hooks, with the numeric id as the key for updates, deletes and
 * persistence checks. Lookups by LMS role, by id and by a set of ids, and a full sorted listing,
 * build on findOneWhere and findListWhere.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIRoleMappingDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class LTIRoleMappingDAOJdbc extends GenericJdbcDAO implements
		LTIRoleMappingDAO {
	
	/**
	 * The inner join means that a mapping whose mapleta_role_id matches no roleprivileges id is
	 * never returned by any of the find methods.
	 */
	private final static String SELECT_QUERY = "SELECT lti_role_mapping.id, lti_role_mapping.lms_role, lti_role_mapping.mapleta_role_id, roleprivileges.role " +
			"FROM lti_role_mapping INNER JOIN roleprivileges ON (lti_role_mapping.mapleta_role_id = roleprivileges.id)";

	/**
	 * Inserts without an id, then selects currval of lti_role_mapping_id_seq. In PostgreSQL that
	 * is the value the sequence last gave out in this session, so the new row's generated id comes
	 * back as a one-column result.
	 */
	private final static String INSERT_QUERY = "INSERT INTO lti_role_mapping(lms_role, mapleta_role_id) " +
			" VALUES (?, ?); SELECT currval('lti_role_mapping_id_seq')";

	private final static String UPDATE_QUERY = "UPDATE lti_role_mapping SET lms_role=?, mapleta_role_id=? WHERE id=?";

	private final static String DELETE_QUERY = "DELETE FROM lti_role_mapping where id=?";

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
		LTIRoleMappingDTO dto = (LTIRoleMappingDTO) checkEntity(entity,
				LTIRoleMappingDTO.class);
		try {
			// Sets only the id, read as a long from column 1 of the given result set.
			dto.setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		LTIRoleMappingDTO dto = (LTIRoleMappingDTO) checkEntity(entity,
				LTIRoleMappingDTO.class);
		// Columns are qualified with the table name because the joined roleprivileges table also
		// has an id column.
		if (findOneWhere(" WHERE lti_role_mapping.id=?", new Object[] {dto.getId()}) != null) {
			return true;
		} else{
			return false;
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity)
			throws DAOException {
		LTIRoleMappingDTO dto = (LTIRoleMappingDTO) checkEntity(entity,
				LTIRoleMappingDTO.class);
		try {
			int parameterIndex = 1;
			return setParams(stmt, parameterIndex, new Object[]{dto.getLmsRole(),
					dto.getMapletaRoleId()});
		} catch (Exception e) { throw new DAOException(e); }
	}
	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity)
			throws DAOException {
		LTIRoleMappingDTO dto = (LTIRoleMappingDTO) checkEntity(entity,
				LTIRoleMappingDTO.class);
		try {
			int parameterIndex = 1;
			// lms_role and mapleta_role_id fill the SET placeholders and the id fills the WHERE
			// placeholder, in that order.
			return setParams(stmt, parameterIndex, new Object[] { dto.getLmsRole(),
					dto.getMapletaRoleId(), dto.getId() });
		} catch (Exception e) { throw new DAOException(e); }
	}
	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity,
			final int parameterIndex) throws DAOException {
		LTIRoleMappingDTO dto = (LTIRoleMappingDTO) checkEntity(entity,
				LTIRoleMappingDTO.class);
		try {
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) { throw new DAOException(e); }
	}

	@Override
	protected LTIRoleMappingDTO getObjectFromResultSet(ResultSet rset)
			throws DAOException {
		LTIRoleMappingDTO dto = new LTIRoleMappingDTO();
		try {
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setLmsRole(rset.getString(parameterIndex++));
			dto.setMapletaRoleId(rset.getLong(parameterIndex++));
			// The fourth column is roleprivileges.role from the join, stored as the role name. It
			// is never written back, since insert and update bind only the LMS role and the role
			// id.
			dto.setMapletaRoleName(rset.getString(parameterIndex++));
		} catch(Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	@Override
	public LTIRoleMappingDTO findByLmsRole(String lmsRole)
			throws DAOException {
		String where = " WHERE lti_role_mapping.lms_role=?";
		return (LTIRoleMappingDTO)findOneWhere(where, new Object[] { lmsRole });
	}

	@Override
	public LTIRoleMappingDTO findByKey(String lmsRole)
			throws DAOException {
		String where = " WHERE lti_role_mapping.lms_role=?";
		// Runs the same query as findByLmsRole and treats the LMS role as the key.
		return (LTIRoleMappingDTO)findOneWhere(where, new Object[] { lmsRole });
	}

	@Override
	public List<LTIRoleMappingDTO> getAllRoleMappings() throws DAOException {
		// With no WHERE clause and no parameters, this returns every joined mapping, sorted by LMS
		// role in ascending order.
		String where = " ORDER BY lti_role_mapping.lms_role ASC";
		return findListWhere(where, new Object[0]);
	}

	@Override
	public LTIRoleMappingDTO findByTheId(long id) throws DAOException {
		String where = " WHERE lti_role_mapping.id = ? ";
		return (LTIRoleMappingDTO)findOneWhere(where, new Object[] { id });
	}
	
	// The IN list is written straight into the where clause instead of being bound as parameters.
	public List<LTIRoleMappingDTO> findByIds(Long[] ids)
			throws DAOException {
		// No ORDER BY is added, so rows come back in the database's order, not in the order of the
		// ids array.
		return findListWhere(new StringBuilder(" WHERE lti_role_mapping.id IN ")
			.append(createInCondition(ids)).toString(), new Object[0]);
	}
}

/*
 * Keeps string settings in system_properties as key, value and group, with the key supplied by the
 * caller rather than generated. INSERT_QUERY and UPDATE_QUERY both take value, group and key in
 * that order, so one binder serves both. With no generated id, nothing is read back after an
 * insert. setQueries registers the statements with GenericJdbcDAO, which uses the overrides here.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.SystemPropertyDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * JDBC DAO for the system_properties table, keyed by key.
 */
public class SystemPropertyDAOJdbc extends GenericJdbcDAO implements SystemPropertyDAO {

    /**
     * The column order key, value, groupname is the read order of getObjectFromResultSet.
     */
    private static final String SELECT_QUERY = "SELECT s.key, s.value, s.groupname FROM system_properties s ";

    private static final String INSERT_QUERY = "INSERT INTO system_properties(value, groupname, key) VALUES (?, ?, ?)";

    private static final String UPDATE_QUERY = "UPDATE system_properties SET value=?, groupname=? WHERE key=?";

    /**
     * A property is removed by its key alone; assignKeyFields binds it.
     */
    private static final String DELETE_QUERY = "DELETE FROM system_properties WHERE key=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Left empty because INSERT_QUERY has no trailing select and the caller already set the key,
     * so there is nothing to copy back.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Unknown, so save updates the row and inserts it when there is none.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        // The result of checkEntity is dropped; the call is made only to check the entity's type.
        checkEntity(entity, SystemPropertyDTO.class);
        return null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        SystemPropertyDTO dto = checkEntity(entity, SystemPropertyDTO.class);
        try {
            // The key alone identifies a row.
            return setParams(stmt, parameterIndex, dto.getKey());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The insert and the update bind the same values, the key last.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        SystemPropertyDTO dto = checkEntity(entity, SystemPropertyDTO.class);
        try {
            return setParams(stmt, 1, dto.getValue(), dto.getGroup(), dto.getKey());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        // Delegating binds the update exactly like the insert: value at 1, group at 2, key at 3
        // for WHERE key=?.
        return assignInsertFields(stmt, entity);
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        SystemPropertyDTO dto = new SystemPropertyDTO();
        try {
            int index = 1;
            // Read by position in SELECT_QUERY order; getString gives null for a SQL NULL value or
            // group.
            dto.setKey(rset.getString(index++));
            dto.setValue(rset.getString(index++));
            dto.setGroup(rset.getString(index++));
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }
}

/*
 * Maps roles to just the id and role columns of roleprivileges, the table RolePrivilegesDAOJdbc
 * reads in full, using the same id sequence. setQueries hands the four SQL strings to
 * GenericJdbcDAO, and the protected overrides supply the key binding, the insert and update
 * bindings and the row reader it works with. findByName adds a lookup by name on top of the
 * generic findOneWhere.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.RoleDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.RoleDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC DAO for the id and name (column role) of the rows of the roleprivileges table. A role
 * inserted here gets the column defaults for its privileges.
 */
public class RoleDAOJdbc extends GenericJdbcDAO implements RoleDAO {

    private static final String SELECT_QUERY = "SELECT r.id, r.role FROM roleprivileges r ";

    /**
     * The insert is followed by a second statement that returns currval of roleprivileges_id_seq,
     * the id this session's insert just drew; setEntityKey reads it from column 1 of that result.
     */
    private static final String INSERT_QUERY = "INSERT INTO roleprivileges(role) VALUES (?);" +
            "SELECT currval('roleprivileges_id_seq')";

    private static final String UPDATE_QUERY = "UPDATE roleprivileges SET role=? WHERE id=?";

    private static final String DELETE_QUERY = "DELETE FROM roleprivileges WHERE id=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        RoleDTO dto = checkEntity(entity, RoleDTO.class);
        try {
            dto.setId(rset.getLong(1));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Role ids start at 0, so a role counts as stored when a row has its id.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        RoleDTO dto = checkEntity(entity, RoleDTO.class);
        // The alias r matches the one in SELECT_QUERY.
        return findOneWhere(" WHERE r.id=? ", (int) dto.getId()) != null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        RoleDTO dto = checkEntity(entity, RoleDTO.class);
        try {
            return setParams(stmt, parameterIndex, (int) dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        RoleDTO dto = checkEntity(entity, RoleDTO.class);
        try {
            return setParams(stmt, 1, dto.getName());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        RoleDTO dto = checkEntity(entity, RoleDTO.class);
        try {
            // The name fills role=? at index 1, and the id goes to the index setParams returns,
            // which is the one for id=?.
            int index = setParams(stmt, 1, dto.getName());
            return setParams(stmt, index, (int) dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        RoleDTO dto = new RoleDTO();
        try {
            // Columns are read by position, in SELECT_QUERY order: id first, then role.
            dto.setId(rset.getLong(1));
            dto.setName(rset.getString(2));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
        return dto;
    }

    public RoleDTO findByName(String name) throws DAOException {
        // Compares the whole name with =, with no pattern matching.
        return findOneWhere(" WHERE r.role=? ", name);
    }
}

/*
 * Stores a user's PrivilegesDTO in the privileges table, keyed by user id, with an optional role
 * whose name is joined in from roleprivileges. The key is the user id the DTO already carries, so
 * nothing is read back after an insert and isPersistent leaves the choice between insert and
 * update open. Insert and update share one bind method: the nullable role id first, then eight
 * boolean flags, then the user id, an order both statements keep. Reading a row rebuilds the
 * RoleDTO only when roleid is not NULL. The finder and deleteByUserId bind the user id as an int.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.PrivilegesDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.RoleDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * JDBC DAO for the privileges table, keyed by userid. The role is read with its name from
 * roleprivileges.
 */
public class PrivilegesDAOJdbc extends GenericJdbcDAO implements PrivilegesDAO {

    /**
     * The LEFT JOIN keeps users whose roleid is NULL or names no roleprivileges row; in both cases
     * r.role comes back NULL.
     */
    private static final String SELECT_QUERY = "SELECT pr.userid, pr.roleid, r.role, pr.viewuser," +
            " pr.modifyuser, pr.insertuser, pr.deleteuser, pr.viewclass, pr.modifyclass," +
            " pr.insertclass, pr.deleteclass" +
            " FROM privileges pr LEFT JOIN roleprivileges r ON r.id=pr.roleid ";

    /**
     * userid is last so the bind order matches UPDATE_QUERY's SET list followed by WHERE userid=?.
     */
    private static final String INSERT_QUERY = "INSERT INTO privileges(roleid, viewuser, modifyuser," +
            " insertuser, deleteuser, viewclass, modifyclass, insertclass, deleteclass, userid)" +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UPDATE_QUERY = "UPDATE privileges SET roleid=?, viewuser=?, modifyuser=?," +
            " insertuser=?, deleteuser=?, viewclass=?, modifyclass=?, insertclass=?, deleteclass=?" +
            " WHERE userid=?";

    private static final String DELETE_QUERY = "DELETE FROM privileges WHERE userid=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The key is the user's id, which the privileges carry already.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Unknown, so save updates the row and inserts it when there is none.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        // Only checks the entity type; the null result leaves the choice between insert and update
        // open.
        checkEntity(entity, PrivilegesDTO.class);
        return null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        PrivilegesDTO dto = checkEntity(entity, PrivilegesDTO.class);
        try {
            // Binds the user id, which PrivilegesDTO holds as its id.
            return setParams(stmt, parameterIndex, dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The insert and the update bind the same values, the user id last. No role stores a null
     * roleid.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        PrivilegesDTO dto = checkEntity(entity, PrivilegesDTO.class);
        try {
            int index = 1;
            // With no role, setNull still advances index from 1 to 2, just as binding a role id
            // would, so the later values keep their positions.
            if (dto.getRoleDTO() == null) {
                stmt.setNull(index++, java.sql.Types.INTEGER);
            } else {
                // The role id is narrowed to int, and setParams returns 2, the index of viewuser.
                index = setParams(stmt, index, (int) dto.getRoleDTO().getId());
            }
            // Binds the eight flags at positions 2 to 9 and the user id, narrowed to int, at
            // position 10.
            return setParams(stmt, index, dto.getViewuser(), dto.getModifyuser(), dto.getInsertuser(),
                    dto.getDeleteuser(), dto.getViewclass(), dto.getModifyclass(), dto.getInsertclass(),
                    dto.getDeleteclass(), (int) dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        return assignInsertFields(stmt, entity);
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        PrivilegesDTO dto = new PrivilegesDTO();
        try {
            int index = 1;
            dto.setId(rset.getLong(index++));
            // getLong returns 0 for NULL, so wasNull must be checked right after it to tell no
            // role apart from a role with id 0.
            long roleId = rset.getLong(index++);
            boolean hasRole = !rset.wasNull();
            // The role name is read even without a role, which keeps index on the next column.
            String roleName = rset.getString(index++);
            // A roleid with no matching roleprivileges row still gets a RoleDTO, with a null name.
            if (hasRole) {
                RoleDTO role = new RoleDTO();
                role.setId(roleId);
                role.setName(roleName);
                dto.setRoleDTO(role);
            }
            // The eight flags follow in the same order in which the insert and update bind them.
            dto.setViewuser(rset.getBoolean(index++));
            dto.setModifyuser(rset.getBoolean(index++));
            dto.setInsertuser(rset.getBoolean(index++));
            dto.setDeleteuser(rset.getBoolean(index++));
            dto.setViewclass(rset.getBoolean(index++));
            dto.setModifyclass(rset.getBoolean(index++));
            dto.setInsertclass(rset.getBoolean(index++));
            dto.setDeleteclass(rset.getBoolean(index++));
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }

    public PrivilegesDTO findByUserId(long userId) throws DAOException {
        // userId is narrowed to int before binding.
        return findOneWhere(" WHERE pr.userid=? ", (int) userId);
    }

    public int deleteByUserId(long userId) throws DAOException {
        // Reuses DELETE_QUERY with the user id narrowed to int.
        return delete(DELETE_QUERY, (int) userId);
    }
}

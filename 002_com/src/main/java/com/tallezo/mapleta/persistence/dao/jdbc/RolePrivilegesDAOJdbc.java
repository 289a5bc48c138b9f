/*
 * Reads and writes whole rows of roleprivileges: a name, a role type and 23 boolean flags, keyed
 * by a generated id. getFields turns a RolePrivilegesDTO into the 25 non-id values in column
 * order, and both the insert and the update use it. readRolePrivileges turns a row back into a
 * DTO. SELECT_FIELD_LIST and that static reader are open to the package so joined queries can
 * reuse them. setQueries registers the four statements with GenericJdbcDAO, and the other
 * overrides bind keys and values for it.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.RolePrivilegesDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC DAO for the roleprivileges table.
 */
public class RolePrivilegesDAOJdbc extends GenericJdbcDAO implements RolePrivilegesDAO {

    /**
     * The column order is the read order of readRolePrivileges. The rp alias lets other DAOs join
     * roleprivileges and read these columns too.
     */
    public static final String SELECT_FIELD_LIST =
            " rp.id, rp.role, rp.roletype, rp.extend_class_privileges, rp.view_user," +
            " rp.edit_user, rp.create_user, rp.delete_user, rp.view_class, rp.edit_class," +
            " rp.create_class, rp.delete_class, rp.view_role, rp.edit_role, rp.create_role," +
            " rp.delete_role, rp.view_system_status, rp.view_system_settings," +
            " rp.edit_system_settings, rp.view_user_fields, rp.edit_user_fields," +
            " rp.view_active_users, rp.edit_active_users, rp.view_log_utility, rp.view_usage," +
            " rp.edit_lti ";

    /**
     * The select reads all 26 columns from position 1, id first, so getObjectFromResultSet can
     * hand the row to readRolePrivileges at index 1.
     */
    private static final String SELECT_QUERY = "SELECT " + SELECT_FIELD_LIST + " FROM roleprivileges rp ";

    /**
     * Its 25 columns and placeholders follow the order of getFields. The trailing currval
     * statement returns the new id for setEntityKey.
     */
    private static final String INSERT_QUERY = "INSERT INTO roleprivileges(" +
            "role, roletype, extend_class_privileges, view_user, edit_user, create_user, " +
            "delete_user, view_class, edit_class, create_class, delete_class, view_role, " +
            "edit_role, create_role, delete_role, view_system_status, view_system_settings, " +
            "edit_system_settings, view_user_fields, edit_user_fields, view_active_users, " +
            "edit_active_users, view_log_utility, view_usage, edit_lti" +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);" +
            "SELECT currval('roleprivileges_id_seq')";

    /**
     * The SET list has the same 25 columns in the same order as the insert, so getFields binds
     * both; the id is the 26th parameter.
     */
    private static final String UPDATE_QUERY = "UPDATE roleprivileges SET " +
            "role=?, roletype=?, extend_class_privileges=?, view_user=?, edit_user=?, " +
            "create_user=?, delete_user=?, view_class=?, edit_class=?, create_class=?, " +
            "delete_class=?, view_role=?, edit_role=?, create_role=?, delete_role=?, " +
            "view_system_status=?, view_system_settings=?, edit_system_settings=?, " +
            "view_user_fields=?, edit_user_fields=?, view_active_users=?, " +
            "edit_active_users=?, view_log_utility=?, view_usage=?, edit_lti=?" +
            " WHERE id=?";

    private static final String DELETE_QUERY = "DELETE FROM roleprivileges WHERE id=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        RolePrivilegesDTO dto = checkEntity(entity, RolePrivilegesDTO.class);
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
        RolePrivilegesDTO dto = checkEntity(entity, RolePrivilegesDTO.class);
        // The check costs one select by id: the presence of a row decides, not the value of the
        // id.
        return findOneWhere(" WHERE rp.id=? ", dto.getId()) != null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        RolePrivilegesDTO dto = checkEntity(entity, RolePrivilegesDTO.class);
        try {
            // Binds only the id, at the index the caller gives, and returns what setParams
            // returns.
            return setParams(stmt, parameterIndex, dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        RolePrivilegesDTO dto = checkEntity(entity, RolePrivilegesDTO.class);
        try {
            // All 25 values are bound from index 1, one per placeholder. Adding a column means
            // changing INSERT_QUERY, UPDATE_QUERY, getFields, SELECT_FIELD_LIST and
            // readRolePrivileges together.
            return setParams(stmt, 1, getFields(dto));
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The insert values followed by the id for WHERE id=?.
     */
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        RolePrivilegesDTO dto = checkEntity(entity, RolePrivilegesDTO.class);
        try {
            int index = setParams(stmt, 1, getFields(dto));
            // The id goes to the index setParams returns after the 25 values, which is the
            // placeholder of WHERE id=?.
            return setParams(stmt, index, dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Gives the non-id columns in the order INSERT_QUERY and UPDATE_QUERY list them, with the
     * booleans boxed into the array.
     */
    private Object[] getFields(RolePrivilegesDTO dto) {
        return new Object[] {
                dto.getName(),
                dto.getRoleType(),
                dto.isExtendClassPrivileges(),
                dto.isViewUser(),
                dto.isEditUser(),
                dto.isCreateUser(),
                dto.isDeleteUser(),
                dto.isViewClass(),
                dto.isEditClass(),
                dto.isCreateClass(),
                dto.isDeleteClass(),
                dto.isViewRole(),
                dto.isEditRole(),
                dto.isCreateRole(),
                dto.isDeleteRole(),
                dto.isViewSystemStatus(),
                dto.isViewSystemSettings(),
                dto.isEditSystemSettings(),
                dto.isViewUserFields(),
                dto.isEditUserFields(),
                dto.isViewActiveUsers(),
                dto.isEditActiveUsers(),
                dto.isViewLogUtility(),
                dto.isViewUsage(),
                dto.isEditLti() };
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        try {
            // The select starts with SELECT_FIELD_LIST, so its columns begin at position 1.
            return readRolePrivileges(rset, 1);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Reads the SELECT_FIELD_LIST columns starting at the given column.
     */
    static RolePrivilegesDTO readRolePrivileges(ResultSet rset, int index) throws SQLException {
        // index advances after each read, so the reader walks the 26 columns in SELECT_FIELD_LIST
        // order. For a query that selects three other columns first, a start index of 4 reads the
        // id from column 4 and edit_lti from column 29.
        RolePrivilegesDTO dto = new RolePrivilegesDTO();
        dto.setId(rset.getLong(index++));
        dto.setName(rset.getString(index++));
        // getInt and getBoolean give 0 and false for SQL NULL, so a null roletype or flag reads as
        // 0 or false.
        dto.setRoleType(rset.getInt(index++));
        dto.setExtendClassPrivileges(rset.getBoolean(index++));
        dto.setViewUser(rset.getBoolean(index++));
        dto.setEditUser(rset.getBoolean(index++));
        dto.setCreateUser(rset.getBoolean(index++));
        dto.setDeleteUser(rset.getBoolean(index++));
        dto.setViewClass(rset.getBoolean(index++));
        dto.setEditClass(rset.getBoolean(index++));
        dto.setCreateClass(rset.getBoolean(index++));
        dto.setDeleteClass(rset.getBoolean(index++));
        dto.setViewRole(rset.getBoolean(index++));
        dto.setEditRole(rset.getBoolean(index++));
        dto.setCreateRole(rset.getBoolean(index++));
        dto.setDeleteRole(rset.getBoolean(index++));
        dto.setViewSystemStatus(rset.getBoolean(index++));
        dto.setViewSystemSettings(rset.getBoolean(index++));
        dto.setEditSystemSettings(rset.getBoolean(index++));
        dto.setViewUserFields(rset.getBoolean(index++));
        dto.setEditUserFields(rset.getBoolean(index++));
        dto.setViewActiveUsers(rset.getBoolean(index++));
        dto.setEditActiveUsers(rset.getBoolean(index++));
        dto.setViewLogUtility(rset.getBoolean(index++));
        dto.setViewUsage(rset.getBoolean(index++));
        dto.setEditLti(rset.getBoolean(index++));
        return dto;
    }
}

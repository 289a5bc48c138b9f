/*
 * Maps UserRolesInClassesDTO to user_classes, where a row is identified by the pair userid and
 * classid rather than a generated id. Inserts bind all five columns. Updates change only roleid,
 * dropped and externalrole. Delete binds the pair through assignKeyFields. Each read also carries
 * the role's privilege columns from column 6 on, which getObjectFromResultSet hands to
 * RolePrivilegesDAOJdbc. The finders add WHERE clauses that use the select's alias u.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.UserRolesInClassesDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JDBC DAO for the user_classes table. A row is keyed by userid and classid. Each membership is
 * read together with its role from roleprivileges.
 */
public class UserRolesInClassesDAOJdbc extends GenericJdbcDAO implements UserRolesInClassesDAO {

    /**
     * The five user_classes columns come first; the role's columns follow from column 6 on. The
     * outer join keeps a membership whose role is not stored, with no role.
     */
    private static final String SELECT_QUERY = "SELECT u.userid, u.classid, u.roleid, u.dropped, u.externalrole, " +
            RolePrivilegesDAOJdbc.SELECT_FIELD_LIST +
            " FROM user_classes u LEFT JOIN roleprivileges rp ON rp.id = u.roleid ";

    /**
     * Placeholder order userid, classid, roleid, dropped, externalrole is the order
     * assignInsertFields binds.
     */
    private static final String INSERT_QUERY =
            "INSERT INTO user_classes(userid, classid, roleid, dropped, externalrole) VALUES (?, ?, ?, ?, ?)";

    /**
     * The key pair sits in the WHERE clause, so an update can never move a membership to another
     * user or class.
     */
    private static final String UPDATE_QUERY =
            "UPDATE user_classes SET roleid=?, dropped=?, externalrole=? WHERE userid=? AND classid=?";

    /**
     * Its two placeholders are bound by assignKeyFields, userid first and classid second.
     */
    private static final String DELETE_QUERY = "DELETE FROM user_classes WHERE userid=? AND classid=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The insert returns no key.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Unknown, so save updates the row and inserts it when there is none.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        // The entity's type is still checked although the answer does not depend on it.
        checkEntity(entity, UserRolesInClassesDTO.class);
        return null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        UserRolesInClassesDTO dto = checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            // Binds userId then classId from parameterIndex, the order of "userid=? AND classid=?"
            // in the delete statement.
            return setParams(stmt, parameterIndex, dto.getUserId(), dto.getClassId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        UserRolesInClassesDTO dto = checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            return setParams(stmt, 1, dto.getUserId(), dto.getClassId(), dto.getRoleId(), dto.isDropped(),
                    dto.getExternalRole());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        UserRolesInClassesDTO dto = checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            // Three value columns first, then userId and classId at positions 4 and 5 for the
            // WHERE clause.
            return setParams(stmt, 1, dto.getRoleId(), dto.isDropped(), dto.getExternalRole(), dto.getUserId(),
                    dto.getClassId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        UserRolesInClassesDTO dto = new UserRolesInClassesDTO();
        try {
            // Columns 1 to 5 are the membership's own; after them index is 6, the first role
            // column.
            int index = 1;
            dto.setUserId(rset.getLong(index++));
            dto.setClassId(rset.getLong(index++));
            dto.setRoleId(rset.getLong(index++));
            dto.setDropped(rset.getBoolean(index++));
            dto.setExternalRole(rset.getString(index++));
            // rp.id is NULL when the outer join found no role.
            rset.getLong(index);
            if (!rset.wasNull()) {
                dto.setRolePrivilegesDTO(RolePrivilegesDAOJdbc.readRolePrivileges(rset, index));
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        }
        return dto;
    }

    public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws DAOException {
        // Arguments go in the order of the placeholders, classid before userid, even though
        // callers name the user second.
        return findOneWhere(" WHERE u.classid=? AND u.userid=? ", classId, userId);
    }

    @SuppressWarnings("unchecked")
    public List<UserRolesInClassesDTO> findByRoleInClass(long classId, long roleId) throws DAOException {
        // Ordering by userid gives callers a stable order for the class's members in that role.
        return findListWhere(" WHERE u.classid=? AND u.roleid=? ORDER BY u.userid ", classId, roleId);
    }

    @SuppressWarnings("unchecked")
    public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId, boolean activeOnly) throws DAOException {
        // With no ids the IN list would be empty, which is invalid SQL, so a fresh empty list is
        // returned without querying.
        if (userIds == null || userIds.length == 0) {
            return new ArrayList<UserRolesInClassesDTO>();
        }
        // One placeholder per id; for example, three ids give "IN (?, ?, ?)".
        StringBuilder where = new StringBuilder(" WHERE u.classid=? AND u.userid IN (?");
        for (int i = 1; i < userIds.length; i++) {
            where.append(", ?");
        }
        where.append(") ");
        // With activeOnly set, members marked dropped are left out.
        if (activeOnly) {
            where.append(" AND u.dropped=FALSE ");
        }
        where.append(" ORDER BY u.userid ");
        // classId goes first for u.classid=?, then the ids follow in array order to fill the IN
        // list.
        List<Object> params = new ArrayList<Object>();
        params.add(classId);
        params.addAll(Arrays.asList(userIds));
        return findListWhere(where.toString(), params.toArray());
    }
}

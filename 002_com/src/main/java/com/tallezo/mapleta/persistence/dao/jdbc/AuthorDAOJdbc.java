/*
 * Stores AuthorDTO objects in the author table, keyed by a uid that the caller sets before saving
 * rather than one the database generates. Insert and update share one bind method. This works
 * because both statements take displayname, instanceuid, createdby and then uid in the same order.
 * Rows are read back in SELECT_QUERY column order, with each of the three uid columns passed
 * through getUuid.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AuthorDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AuthorDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * JDBC DAO for the author table, keyed by uid.
 */
public class AuthorDAOJdbc extends GenericJdbcDAO implements AuthorDAO {

    /**
     * getObjectFromResultSet reads the columns in this order: uid, displayname, instanceuid,
     * createdby.
     */
    private static final String SELECT_QUERY = "SELECT a.uid, a.displayname, a.instanceuid, a.createdby FROM author a ";

    /**
     * uid is the last column so that its placeholder lines up with the WHERE uid=? of
     * UPDATE_QUERY, which lets one bind list serve both statements.
     */
    private static final String INSERT_QUERY =
            "INSERT INTO author(displayname, instanceuid, createdby, uid) VALUES (?, ?, ?, ?)";

    private static final String UPDATE_QUERY =
            "UPDATE author SET displayname=?, instanceuid=?, createdby=? WHERE uid=?";

    private static final String DELETE_QUERY = "DELETE FROM author WHERE uid=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The uid is chosen by the caller, so the insert returns no key.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Unknown, so save updates the row and inserts it when there is none.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        // Called only for its type check; the null result leaves open whether the row is inserted
        // or updated.
        checkEntity(entity, AuthorDTO.class);
        return null;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        AuthorDTO dto = checkEntity(entity, AuthorDTO.class);
        try {
            // Binds only the uid, starting at the given parameterIndex.
            return setParams(stmt, parameterIndex, dto.getUid());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The insert and the update bind the same values, the uid last.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        AuthorDTO dto = checkEntity(entity, AuthorDTO.class);
        try {
            return setParams(stmt, 1, dto.getDisplayName(), dto.getInstanceUid(), dto.getCreatedBy(), dto.getUid());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        // Reuses the insert binding: displayname, instanceuid, createdby, uid, matching the SET
        // list followed by WHERE uid=?.
        return assignInsertFields(stmt, entity);
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        AuthorDTO dto = new AuthorDTO();
        try {
            int index = 1;
            // Three of the four columns hold uids stored as text, and each goes through getUuid.
            dto.setUid(getUuid(rset.getString(index++)));
            dto.setDisplayName(rset.getString(index++));
            dto.setInstanceUid(getUuid(rset.getString(index++)));
            dto.setCreatedBy(getUuid(rset.getString(index++)));
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }
}

/*
 * Maps SnapshotGroupExternalMapDTO objects to and from the snapshot_group_external_map table for
 * the GenericJdbcDAO base. setQueries hands the base its four SQL strings. The assign methods bind
 * each string's placeholders in the column order that string lists. getObjectFromResultSet and
 * setEntityKey read results back into a DTO. findByExternalIds adds an IN filter on the external
 * assignment id to the shared select.
 */
package com.tallezo.mapleta.gbk.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.persistence.dao.SnapshotGroupExternalMapDAO;
import com.tallezo.mapleta.gbk.persistence.dto.SnapshotGroupExternalMapDTO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to the links between report groups and external assignments in a
 * JDBC data store.
 */
public class SnapshotGroupExternalMapDAOJdbc extends GenericJdbcDAO implements SnapshotGroupExternalMapDAO {

    /**
     * The column order here must match the read order in getObjectFromResultSet.
     */
    private static final String SELECT_QUERY = "SELECT m.id, m.snapshotgroupid, m.externalassignmentid FROM snapshot_group_external_map m ";
    /**
     * The string holds two statements. The second returns currval of the id sequence, the value
     * last drawn from that sequence in this database session, and setEntityKey reads it from
     * column 1 as the new row's id.
     */
    private static final String INSERT_QUERY = "INSERT INTO snapshot_group_external_map (snapshotgroupid, externalassignmentid) VALUES (?, ?);SELECT currval('snapshotgroupexternalmap_id_seq')";
    /**
     * Placeholders are the group id, the external assignment id, then the row id, the order
     * assignUpdateFields binds them in.
     */
    private static final String UPDATE_QUERY = "UPDATE snapshot_group_external_map SET snapshotgroupid=?, externalassignmentid=? WHERE id=?";
    /**
     * Its only placeholder is the row id, the same value assignKeyFields binds.
     */
    private static final String DELETE_QUERY = "DELETE FROM snapshot_group_external_map WHERE id=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Reads the generated key from the first column of the result that the insert query's trailing
     * SELECT returns.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        try {
            checkEntity(entity, SnapshotGroupExternalMapDTO.class).setId(rset.getLong(1));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * An id of 0 or less is treated as not yet stored.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        return checkEntity(entity, SnapshotGroupExternalMapDTO.class).getId() > 0;
    }

    /**
     * Binds only the row id, starting at the index the caller passes rather than at 1. The value
     * returned is whatever setParams returns.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        SnapshotGroupExternalMapDTO dto = checkEntity(entity, SnapshotGroupExternalMapDTO.class);
        try {
            return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The id is not bound because the insert does not list it; setEntityKey fills it in from the
     * sequence afterwards.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        SnapshotGroupExternalMapDTO dto = checkEntity(entity, SnapshotGroupExternalMapDTO.class);
        try {
            return setParams(stmt, 1, new Object[] { dto.getSnapshotGroupId(), dto.getExternalAssignmentId() });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Binds all three UPDATE placeholders itself, ending with the id, so the WHERE clause matches
     * this DTO's own row.
     */
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        SnapshotGroupExternalMapDTO dto = checkEntity(entity, SnapshotGroupExternalMapDTO.class);
        try {
            return setParams(stmt, 1, new Object[] { dto.getSnapshotGroupId(), dto.getExternalAssignmentId(), dto.getId() });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Reads columns 1 to 3 in SELECT_QUERY's order. JDBC getLong returns 0 for SQL NULL, so a NULL
     * id comes back as a value that isPersistent treats as not stored.
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        SnapshotGroupExternalMapDTO dto = new SnapshotGroupExternalMapDTO();
        try {
            int parameterIndex = 1;
            dto.setId(rset.getLong(parameterIndex++));
            dto.setSnapshotGroupId(rset.getLong(parameterIndex++));
            dto.setExternalAssignmentId(rset.getLong(parameterIndex++));
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }

    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.SnapshotGroupExternalMapDAO#findByExternalIds(Long[])
     */
    @SuppressWarnings("unchecked")
    public List<SnapshotGroupExternalMapDTO> findByExternalIds(Long[] externalIds) throws DAOException {
        // Returning early avoids building an IN condition with no ids.
        if (externalIds == null || externalIds.length == 0) {
            // An empty ArrayList rather than null, so callers can iterate the result without
            // checking it first.
            return new ArrayList<SnapshotGroupExternalMapDTO>();
        }
        // The clause is appended after SELECT_QUERY, which ends in the alias m and a space, so it
        // must name columns through m. createInCondition supplies the list that follows IN.
        return findListWhere(" WHERE m.externalassignmentid IN " + createInCondition(externalIds));
    }
}

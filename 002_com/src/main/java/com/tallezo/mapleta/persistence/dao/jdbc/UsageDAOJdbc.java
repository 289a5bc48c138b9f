/*
 * Maps UsageDTO rows to the usage table for the generic JDBC base and answers three counting
 * questions over a date range. setQueries registers the four statements. The assign methods bind
 * DTO fields in the same column order those statements list. getObjectFromResultSet reads the
 * columns back by position in SELECT order. The insert also selects the sequence value, which
 * setEntityKey reads from column 1. The counting methods build their filter from " AND" fragments
 * plus a parameter list and let normalizeWhereClause shape it before getInt runs the query.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.UsageDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.UsageDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JDBC DAO for the usage table. The assignment counts are read from testrecord.
 */
public class UsageDAOJdbc extends GenericJdbcDAO implements UsageDAO {

    /**
     * getObjectFromResultSet reads these five columns by position 1 to 5, so reordering or adding
     * columns here must be matched there.
     */
    private static final String SELECT_QUERY = "SELECT u.id, u.begindate, u.enddate, u.restart, u.activeusers FROM usage u ";

    /**
     * Two statements in one string: after the insert, currval('usage_id_seq') yields the id
     * PostgreSQL just gave this row in the same session, a single column that setEntityKey reads
     * as the new id.
     */
    private static final String INSERT_QUERY = "INSERT INTO usage(begindate, enddate, restart, activeusers) VALUES (?, ?, ?, ?);" +
            "SELECT currval('usage_id_seq')";

    /**
     * Four value placeholders come first and the id is fifth, the order assignUpdateFields binds
     * them in.
     */
    private static final String UPDATE_QUERY = "UPDATE usage SET begindate=?, enddate=?, restart=?, activeusers=? WHERE id=?";

    private static final String DELETE_QUERY = "DELETE FROM usage WHERE id=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        UsageDTO dto = checkEntity(entity, UsageDTO.class);
        try {
            dto.setId(rset.getLong(1));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    protected Boolean isPersistent(Object entity) throws DAOException {
        UsageDTO dto = checkEntity(entity, UsageDTO.class);
        // An id of zero or below is treated as not yet stored; any positive id is treated as an
        // existing row.
        return dto.getId() > 0;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        UsageDTO dto = checkEntity(entity, UsageDTO.class);
        try {
            return setParams(stmt, parameterIndex, dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        UsageDTO dto = checkEntity(entity, UsageDTO.class);
        try {
            // Positions 1 to 4 match INSERT_QUERY's begindate, enddate, restart, activeusers.
            return setParams(stmt, 1, dto.getBegin(), dto.getEnd(), dto.isRestart(), dto.getUserCount());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        UsageDTO dto = checkEntity(entity, UsageDTO.class);
        try {
            // The id goes last, at position 5, to fill the WHERE id=? placeholder.
            return setParams(stmt, 1, dto.getBegin(), dto.getEnd(), dto.isRestart(), dto.getUserCount(), dto.getId());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        UsageDTO dto = new UsageDTO();
        try {
            // Counts up from 1 so each read follows SELECT_QUERY's column order: id, begindate,
            // enddate, restart, activeusers.
            int index = 1;
            dto.setId(rset.getLong(index++));
            dto.setBegin(getTimestamp(rset, index++));
            dto.setEnd(getTimestamp(rset, index++));
            dto.setRestart(rset.getBoolean(index++));
            dto.setUserCount(rset.getInt(index++));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
        return dto;
    }

    public int findMaxCountByDateRange(Date start, Date end) throws DAOException {
        List<Object> params = new ArrayList<Object>();
        // Both bounds filter on enddate, so an entry falls in the range by when it ended, not when
        // it began.
        String where = addAndGe("enddate", start, params) + addAndLe("enddate", end, params);
        // max() is NULL when no entry matches, which getInt reads as 0.
        return getInt("SELECT max(activeusers) FROM usage " + normalizeWhereClause(where), params.toArray());
    }

    public int countStartedAssignments(Date start, Date end) throws DAOException {
        List<Object> params = new ArrayList<Object>();
        // Started assignments are counted from testrecord rows whose start time lies in the range,
        // not from the usage table.
        String where = addAndGe("start", start, params) + addAndLe("start", end, params);
        return getInt("SELECT count(1) FROM testrecord " + normalizeWhereClause(where), params.toArray());
    }

    public int countFinishedAssignments(Date start, Date end) throws DAOException {
        List<Object> params = new ArrayList<Object>();
        // The fixed condition is written with a leading AND like the date fragments, so all three
        // join the same way. Finished means an inactive record, dated by its lastaction.
        String where = " AND active=FALSE " + addAndGe("lastaction", start, params) + addAndLe("lastaction", end, params);
        return getInt("SELECT count(1) FROM testrecord " + normalizeWhereClause(where), params.toArray());
    }
}

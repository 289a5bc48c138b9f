/*
 * Maps the assignment_class table to AssignmentClassDTO on top of GenericJdbcDAO: setQueries
 * registers the base SELECT, INSERT, UPDATE and DELETE statements, and the protected hooks bind
 * DTO fields to ? placeholders and read rows back by column position. Finders pass WHERE clauses
 * to inherited helpers such as findOneWhere and findListWhere, and the reorder and parent methods
 * run direct UPDATE statements through update. Column order in SELECT_QUERY must match
 * getObjectFromResultSet, and placeholder order in INSERT_QUERY and UPDATE_QUERY must match
 * assignInsertFields and assignUpdateFields.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This is the Jdbc implementation of the assignment_class table.
 */
public class AssignmentClassDAOJdbc extends GenericJdbcDAO implements AssignmentClassDAO
{
    /**
     * Columns are read back by position 1 to 9 in exactly this order, so adding or moving a column
     * means changing getObjectFromResultSet too.
     */
    private static final String SELECT_QUERY =
            "SELECT id, classid, assignmentid, name, order_id, totalpoints, weighting, lastmodified, parent FROM assignment_class ";
    /**
     * The INSERT is followed by a PostgreSQL currval query on the table's id sequence, which
     * returns the id just generated in this session as a single column; setEntityKey reads that
     * column into the DTO.
     */
    private static final String INSERT_QUERY =
            "INSERT INTO assignment_class(classid, assignmentid, name, order_id, totalpoints, weighting, lastmodified, parent) VALUES (?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('assignment_class_id_seq')";
    /**
     * Nine placeholders: the eight data columns and then id for the WHERE clause, the same order
     * assignUpdateFields binds.
     */
    private static final String UPDATE_QUERY =
            "UPDATE assignment_class SET classid=?, assignmentid=?, name=?, order_id=?, totalpoints=?, weighting=?, lastmodified=?, parent=? WHERE id=?";
    private static final String DELETE_QUERY =
            "DELETE FROM assignment_class WHERE id=?";

    protected void setQueries()
    {
        this.setSelectQuery(SELECT_QUERY);
        this.setInsertQuery(INSERT_QUERY);
        this.setUpdateQuery(UPDATE_QUERY);
        this.setDeleteQuery(DELETE_QUERY);
    }

    /**
     * An entity counts as already stored only when its id is above zero, so a fresh DTO with id 0
     * is treated as new.
     */
    protected Boolean isPersistent(Object entity) throws DAOException
    {
        if (((AssignmentClassDTO) this.checkEntity(entity, AssignmentClassDTO.class)).getId() > 0)
        {
            return true;
        }

        return false;
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException
    {
        try
        {
            AssignmentClassDTO ac = (AssignmentClassDTO) this.checkEntity(entity, AssignmentClassDTO.class);
            ac.setId(rset.getLong(1));
        }
        catch (SQLException e)
        {
            throw new DAOException(e);
        }
    }

    /**
     * Binds only the id, beginning at the caller's start position, and returns whatever index
     * setParams reports.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int start) throws DAOException
    {
        AssignmentClassDTO ac = (AssignmentClassDTO) this.checkEntity(entity, AssignmentClassDTO.class);
        int index = 0;
        try
        {
            index = this.setParams(stmt, start, 
                    new Object[] {ac.getId()});
        }
        catch(Exception e)
        {
            throw new DAOException(e);
        }
        return index;
    }

    /**
     * Binds positions 1 to 8 in INSERT_QUERY column order; lastModified must be set because
     * getTime() is called on it to build the Timestamp.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        AssignmentClassDTO ac = (AssignmentClassDTO) this.checkEntity(entity, AssignmentClassDTO.class);
        int index = 0;
        try
        {
            index = this.setParams(stmt, 1, 
                    new Object[] {
                        ac.getClassId(), 
                        ac.getAssignmentId(),
                        ac.getName(),
                        ac.getOrderId(),
                        ac.getTotalpoints(),
                        ac.getWeighting(),
                        new java.sql.Timestamp(ac.getLastModified().getTime()),
                        ac.getParentId()
                    });
        }
        catch(Exception e)
        {
            throw new DAOException(e);
        }
        return index;
    }

    /**
     * Same bindings as the insert, plus the id at position 9 for WHERE id=?.
     */
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        AssignmentClassDTO ac = (AssignmentClassDTO) this.checkEntity(entity, AssignmentClassDTO.class);
        int index = 0;
        try
        {
            index = this.setParams(stmt, 1, 
                    new Object[] {
                        ac.getClassId(), 
                        ac.getAssignmentId(),
                        ac.getName(),
                        ac.getOrderId(),
                        ac.getTotalpoints(),
                        ac.getWeighting(),
                        new java.sql.Timestamp(ac.getLastModified().getTime()),
                        ac.getParentId(),
                        ac.getId()
                    });
        }
        catch(Exception e)
        {
            throw new DAOException(e);
        }
        return index;
    }

    /**
     * JDBC getLong returns 0 for SQL NULL, so a row whose parent was cleared by resetParentId
     * comes back with parentId 0.
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException
    {
        AssignmentClassDTO ac = new AssignmentClassDTO();
        try
        {
            int index = 1;
            ac.setId(rset.getLong(index++));
            ac.setClassId(rset.getLong(index++));
            ac.setAssignmentId(rset.getLong(index++));
            ac.setName(rset.getString(index++));
            ac.setOrderId(rset.getLong(index++));
            ac.setTotalpoints(rset.getDouble(index++));
            ac.setWeighting(rset.getDouble(index++));
            ac.setLastModified(getTimestamp(rset, index++));
            ac.setParentId(rset.getLong(index++));
        }
        catch(Exception e)
        {
            throw new DAOException(e);
        }
        return ac;
    }

    public AssignmentClassDTO findByID(long id) throws DAOException
    {
        return (AssignmentClassDTO) this.findOneWhere(" WHERE id=? ",
                new Object[]{id});
    }
    
    public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException
    {
        return (AssignmentClassDTO) this.findOneWhere(" WHERE classid = ? AND assignmentid = ? ",
                new Object[]{classId, assignmentId});
    }
    
    public Integer getCount() throws DAOException
    {
        // An empty WHERE string counts every row in the table.
        return this.getCount("assignment_class", "", new Object[0]);
    }

    public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException
    {
        // Rows come back in ascending order_id, the display order the switch methods adjust.
        return this.findListWhere(" WHERE classid = ? ORDER BY order_id ", new Object[]{classId});
    }
    public void updateOrderId(Long id, Long orderId) throws DAOException
    {
        String sql = "UPDATE assignment_class SET order_id=? WHERE id=?";
        this.update(sql, new Object[]{orderId, id});
    }
    public void updateParentId(Long id, Long parentId) throws DAOException
    {
        String sql = "UPDATE assignment_class SET parent=? WHERE id=?";
        this.update(sql, new Object[]{parentId, id});
    }
    public Integer getCountByClassId(long classId) throws DAOException
    {
        return this.getCount("assignment_class", " WHERE classid=? ", new Object[]{classId});
    }
    public void switchOrderIdUp(Long classId, Long orderId) throws DAOException
    {
        // Worked example: a class with orders 1, 2, 3, 4 and orderId 3 becomes 1, 2, 2, 3, because
        // only rows at position 3 or later are decremented.
        String sql = "UPDATE assignment_class SET order_id=(order_id-1) WHERE classid=? AND order_id >= ?";
        this.update(sql, new Object[]{classId, orderId});
    }
    public void switchOrderIdDown(Long classId, Long orderId) throws DAOException
    {
        // Worked example: orders 1, 2, 3, 4 with orderId 3 become 1, 2, 4, 5, which leaves
        // position 3 free.
        String sql = "UPDATE assignment_class SET order_id=(order_id+1) WHERE classid=? AND order_id >= ?";
        this.update(sql, new Object[]{classId, orderId});
    }
    public List<IdNameDTO> findByClassAndQuestionId(long cid, long qid) throws DAOException
    {
        // Joins class rows to their assignment's question groups and group-map entries, then keeps
        // entries whose question is qid itself or an older revision whose latestrevision is qid;
        // DISTINCT lists an assignment once even when several of its questions match.
        String sql = " SELECT DISTINCT "
                + "\ta.id, "
                + " \t\t\t\t\ta.name "
                + " FROM "
                + "\tassignment_class a, "
                + " \t\tassignment_question_group g, "
                + " \t\tassignment_question_group_map m "
                + " WHERE a.classid = ? "
                + " AND "
                + "\tg.assignmentid = a.assignmentid "
                + " AND "
                + "\tm.groupid = g.id "
                + " AND (" 
                + "  EXISTS ( SELECT 1 FROM question q WHERE q.latestrevision = ? AND q.id = m.questionid ) " // older revisions whose latest revision is the given question
                + " OR " 
                + " EXISTS (SELECT 1 FROM question q WHERE q.id = ? AND q.id = m.questionid) " // the given question itself
                + " )";
        // The full SQL is already built, so the WHERE argument is empty, and the parameters follow
        // placeholder order: cid, then qid twice.
        return selectListWhere(new BaseJdbcDAO.IdNameDAO(), sql, "", new Object[]{cid, qid, qid});
    }

    
    public void resetParentId(Long parent) throws DAOException
    {
        // Detaches every child of the given parent by setting its parent column to NULL rather
        // than deleting the rows.
        String sql = "UPDATE assignment_class SET parent=NULL WHERE parent=?";
        this.update(sql, new Object[]{parent});
    }

    public Integer getCountByAssignmentId(long assignmentId) throws DAOException
    {
        return this.getCount("assignment_class", " WHERE assignmentid=? ", new Object[]{assignmentId});
    }
}

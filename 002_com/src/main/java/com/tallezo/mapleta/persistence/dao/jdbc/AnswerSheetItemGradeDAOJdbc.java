/*
 * Maps answersheetitem_grade rows to AnswerSheetItemGradeDTO objects by handing SQL text and
 * parameter bindings to its GenericJdbcDAO base. setQueries registers the select, insert, update
 * and delete statements. The assign methods bind DTO fields in the placeholder order of those
 * statements, and getObjectFromResultSet reads columns by position in SELECT_QUERY order, so the
 * constants and the binding methods must change together. isPersistent and setEntityKey both work
 * on the id. The remaining methods delete grades by joining through testrecord and
 * answersheetitem, list an item's grades, or find the latest grade time of a test record.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemGradeDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AnswerSheetItemGradeDAOJdbc
        extends GenericJdbcDAO
        implements AnswerSheetItemGradeDAO
{
    /**
     * getObjectFromResultSet reads these columns by position, so adding or reordering a column
     * here means changing that method too.
     */
    private static final String SELECT_QUERY =
            "SELECT id, grade, modified, \"comment\", userid, answersheetitemid " +
            "FROM answersheetitem_grade";

    /**
     * Holds two statements in one string: the insert, then currval of the id sequence, which in
     * PostgreSQL returns the value just drawn in this session, that is, the new row's id.
     */
    private static final String INSERT_QUERY =
            "INSERT INTO answersheetitem_grade(grade, modified, \"comment\", userid, answersheetitemid) " +
            "VALUES (?, ?, ?, ?, ?);" +
            "SELECT currval('answersheetitemgrade_id_seq')";

    /**
     * Placeholders 1 to 5 take the same fields in the same order as the insert, and the id takes
     * placeholder 6, matching assignUpdateFields.
     */
    private static final String UPDATE_QUERY =
            "UPDATE answersheetitem_grade " +
            "SET grade=?, modified=?, \"comment\"=?, userid=?, answersheetitemid=? " +
            "WHERE id=?";

    private static final String DELETE_QUERY =
            "DELETE FROM answersheetitem_grade " +
            "WHERE id=?";


    protected void setQueries()
    {
        this.setSelectQuery(SELECT_QUERY);
        this.setInsertQuery(INSERT_QUERY);
        this.setUpdateQuery(UPDATE_QUERY);
        this.setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Copies the generated key from column 1 of the current row into the DTO's id; SQL errors are
     * rethrown as DAOException.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException
    {
        try
        {
            AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) this.checkEntity(entity, AnswerSheetItemGradeDTO.class);
            //noinspection MagicNumber
            dto.setId(rset.getLong(1));
        }
        catch (SQLException e)
        {
            throw new DAOException(e);
        }
    }

    protected Boolean isPersistent(Object entity) throws DAOException
    {
        AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) this.checkEntity(entity, AnswerSheetItemGradeDTO.class);
        // Only an id above zero counts as stored: an id of 15 is persistent, while 0 or a negative
        // id is not.
        return (dto.getId() > 0);
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException
    {
        AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) this.checkEntity(entity, AnswerSheetItemGradeDTO.class);

        try
        {
            return this.setParams(stmt, parameterIndex, dto.getId());
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) this.checkEntity(entity, AnswerSheetItemGradeDTO.class);

        try
        {
            // The five values fill placeholders 1 through 5 in INSERT_QUERY's column order; the id
            // is not bound here.
            return this.setParams(stmt, 1,
                                  dto.getGrade(),
                                  dto.getModified(),
                                  dto.getComment(),
                                  dto.getUserId(),
                                  dto.getAnswerSheetItemId()
            );
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        AnswerSheetItemGradeDTO dto = (AnswerSheetItemGradeDTO) this.checkEntity(entity, AnswerSheetItemGradeDTO.class);

        try
        {
            return this.setParams(stmt, 1,
                                  dto.getGrade(),
                                  dto.getModified(),
                                  dto.getComment(),
                                  dto.getUserId(),
                                  dto.getAnswerSheetItemId(),
                                  dto.getId()
            );
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException
    {
        AnswerSheetItemGradeDTO dto = new AnswerSheetItemGradeDTO();

        try
        {
            // The index advances once per column: id is read from 1, grade from 2, modified from
            // 3, comment from 4, userid from 5 and answersheetitemid from 6. Under JDBC, getLong
            // and getDouble return 0 for SQL NULL.
            int parameterIndex = 1;
            dto.setId(rset.getLong(parameterIndex++));
            dto.setGrade(rset.getDouble(parameterIndex++));
            dto.setModified(getTimestamp(rset, parameterIndex++));
            dto.setComment(rset.getString(parameterIndex++));
            dto.setUserId(rset.getLong(parameterIndex++));
            dto.setAnswerSheetItemId(rset.getLong(parameterIndex++));
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }

        return dto;
    }
    
    /**
     * Matches grades through the user's test records, not through the grade's own userid column.
     * Every item of every test record owned by the user loses its grades.
     */
    public int deleteByUserId(long userId) throws DAOException {
        // deletes all grades of the answersheetitems associated with this user
        String queryString = " DELETE FROM answersheetitem_grade " +
        		" WHERE answersheetitemid IN " +
				"( SELECT a.id FROM testrecord t, answersheetitem a " +
				" WHERE t.userid=? " +
				" AND a.testrecordid = t.id)";
				
        return super.delete(queryString, userId);
    }

    /**
     * Uses the same join, narrowed to one class and one assignment; classId binds the first
     * placeholder and assignmentId the second.
     */
    public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException {
        // deletes all grades of the answersheetitems for this assignment in this class
        String queryString = " DELETE FROM answersheetitem_grade " +
				" WHERE answersheetitemid IN " +
				"( SELECT a.id FROM testrecord t, answersheetitem a " +
				" WHERE t.classid=? " +
				" AND t.assignmentid=? " +
				" AND a.testrecordid = t.id)";
				
        return super.delete(queryString, classId, assignmentId);
    }
    
    public int deleteByAssignment(long assignmentId)
    	throws DAOException
	{
		// Without the class condition, grades on this assignment's items are removed in every
		// class.
		String queryString = " DELETE FROM answersheetitem_grade "
				+ " WHERE answersheetitemid IN "
				+ "( SELECT a.id FROM testrecord t, answersheetitem a "
				+ " WHERE t.assignmentid=? "
				+ " AND a.testrecordid = t.id)";

		return super.delete(queryString, assignmentId);
	}
    
    public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long answerSheetItemId) throws DAOException
    {
        // Orders by modified descending, so the newest grade of the item comes first.
        return this.findListWhere(" WHERE answersheetitemid=? ORDER BY modified desc", answerSheetItemId);
    }

    /**
     * The latest time a grade was given to an item of the test record, or null when none was.
     */
    public Date getGradeDateByTestRecord(long testRecordId) throws DAOException
    {
        // MAX is an aggregate without GROUP BY, so the query yields exactly one row even when the
        // test record has no grades.
        String queryString = " SELECT MAX(g.modified) FROM answersheetitem_grade g, answersheetitem a " +
                " WHERE g.answersheetitemid = a.id " +
                " AND a.testrecordid=? ";

        return this.selectOneWhere(new ISelectDAO()
        {
            public Object getObjectFromResultSet(ResultSet rset) throws DAOException
            {
                try
                {
                    return getTimestamp(rset, 1);
                }
                catch (SQLException e)
                {
                    throw new DAOException(e);
                }
            }
        }, queryString, "", testRecordId);
    }

}

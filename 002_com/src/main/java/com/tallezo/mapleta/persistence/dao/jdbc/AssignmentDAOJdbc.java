/*
 * Maps assignment rows to and from AssignmentDTO on top of GenericJdbcDAO, reading and writing id,
 * class, name, weighting, total points and last modified time. Inserts take their id from the
 * assignment_id_seq sequence through a trailing currval select, and isPersistent treats a positive
 * id as stored. The per-user queries join testrecord rows through a where-fragment appended to a
 * DISTINCT select, and findByIds builds an IN list from the given ids.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AssignmentDAOJdbc extends GenericJdbcDAO implements AssignmentDAO {

    /**
     * Every column carries the alias a, so the list only works after FROM "assignment" a; its
     * order is the order getObjectFromResultSet reads by position. It is public, so a change here
     * also reaches any code that reuses it.
     */
    public static final String SELECT_FIELD_LIST = " a.id, a.classid, a.\"name\", a.weighting, a.totalpoints, a.lastmodified ";
    private static final String SELECT_QUERY =
	"SELECT " + SELECT_FIELD_LIST + " FROM \"assignment\" a ";

    private static final String INSERT_QUERY =
	"INSERT INTO \"assignment\" (classid, \"name\", weighting, totalpoints, lastmodified) VALUES (?, ?, ?, ?, ?);SELECT currval('assignment_id_seq')";
    private static final String UPDATE_QUERY =
	"UPDATE \"assignment\" SET classid=?, \"name\"=?, weighting=?, totalpoints=?, lastmodified=? WHERE id=?";
    private static final String DELETE_QUERY =
	"DELETE FROM \"assignment\" WHERE id=?";
    /**
     * DISTINCT collapses the repeated assignment rows the join with testrecord produces when a
     * user has several matching test records for one assignment.
     */
    private static final String SELECT_DISTINCT_QUERY =
	"SELECT DISTINCT " + SELECT_FIELD_LIST + " FROM \"assignment\" a ";

    protected void setQueries() {
	this.setSelectQuery(SELECT_QUERY);
	this.setInsertQuery(INSERT_QUERY);
	this.setUpdateQuery(UPDATE_QUERY);
	this.setDeleteQuery(DELETE_QUERY);
    }

    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
	try {
	    AssignmentDTO dto = (AssignmentDTO)checkEntity(entity, AssignmentDTO.class);
	    // Column 1 holds the currval value returned after INSERT_QUERY.
	    dto.setId(rset.getLong(1));
	}
	catch(SQLException e){
	    throw new DAOException(e);
	}
    }

    protected Boolean isPersistent(Object entity) throws DAOException {
	AssignmentDTO dto = (AssignmentDTO)checkEntity(entity, AssignmentDTO.class);
	// Any id above 0 counts as stored, while 0 or below counts as new.
	if(dto.getId() > 0) return true;
	return false;
    }

    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
	AssignmentDTO dto = (AssignmentDTO)checkEntity(entity, AssignmentDTO.class);
	try {
	    return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentDTO dto = (AssignmentDTO)checkEntity(entity, AssignmentDTO.class);
	try {
	    // Binding order follows the INSERT_QUERY column list.
	    return setParams(stmt, 1, new Object[] { dto.getClassId(), dto.getName(), dto.getWeighting(),
		    dto.getTotalPoints(), dto.getLastModified()});
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
	AssignmentDTO dto = (AssignmentDTO)checkEntity(entity, AssignmentDTO.class);
	try {
	    // Same order as the insert plus the id for the WHERE clause of UPDATE_QUERY.
	    return setParams(stmt, 1, new Object[] { dto.getClassId(), dto.getName(), dto.getWeighting(),
		    dto.getTotalPoints(), dto.getLastModified(), dto.getId() });
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
	AssignmentDTO dto = new AssignmentDTO();
	try {
	    int parameterIndex = 1; /* SELECT query */
	    dto.setId(rset.getLong(parameterIndex++));
	    dto.setClassId(rset.getLong(parameterIndex++));
	    dto.setName(rset.getString(parameterIndex++));
	    dto.setWeighting(rset.getDouble(parameterIndex++));
	    dto.setTotalPoints(rset.getDouble(parameterIndex++));
	    dto.setLastModified(getTimestamp(rset, parameterIndex++));
	}
	catch(Exception e) {
	    throw new DAOException(e);
	}
	return dto;
    }

    public AssignmentDTO findByID(long id) throws DAOException {
	return (AssignmentDTO)findOneWhere(" WHERE id=? ", new Object[]{ id });
    }

    public List<AssignmentDTO> getCompletedAssignmentsForUserinClass(long userId, long classId) throws DAOException {
	// The fragment starts with a comma so that, placed after FROM "assignment" a, it adds
	// testrecord t as a second table joined on t.assignmentid=a.id; only records marked
	// fullygraded for this user and class count. userId binds before classId.
	String queryWhere = ", testrecord t WHERE t.assignmentid=a.id AND t.fullygraded=TRUE AND t.userid=? AND t.classid=? ";
	return selectListWhere(SELECT_DISTINCT_QUERY, queryWhere, new Object[] { userId, classId });
    }

    public List<AssignmentDTO> getActiveAssignmentsForUserinClass(long userId, long classId) throws DAOException {
	// Same join as the completed query but filtered on active records, so an assignment appears
	// once however many active records the user has in it.
	String queryWhere = ", testrecord t WHERE t.assignmentid=a.id AND t.active=TRUE AND t.userid=? AND t.classid=? ";
	return selectListWhere(SELECT_DISTINCT_QUERY, queryWhere, new Object[] { userId, classId });
    }

    public List<AssignmentDTO> findByIds(Long[] assignmentIds) throws DAOException {
        // A null or empty array returns a new empty list without querying, which keeps an IN list
        // with nothing in it out of the SQL.
        if(assignmentIds == null || assignmentIds.length == 0) return new ArrayList<AssignmentDTO>();
        // The ids go into the SQL text through createInCondition, so the parameter array is empty;
        // the a.id alias relies on the FROM "assignment" a of SELECT_QUERY.
        return findListWhere(new StringBuilder(" WHERE a.id IN ").append(createInCondition(assignmentIds)).toString(), new Object[] { });
    }
}

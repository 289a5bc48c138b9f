/*
 * Stores test attempts in testrecord, one row per attempt with its assignment, user, class,
 * timing, score, grading state and grade properties. setQueries registers SQL with GenericJdbcDAO.
 * getFieldValues gives the 20 non-id columns for both insert and update, and
 * getObjectFromResultSet reads them back in SELECT_FIELD_LIST order. getTestRecords and
 * getAveragedTestRecords share FILTER_FROM and addFilterConditions, which appends SQL and collects
 * the bind values into one list, then add their own ordering. The aggregate lookups read rows
 * through the inner readers NullableDoubleDAO and AveragedRowDAO instead.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectArrayDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestRecordDAOJdbc extends GenericJdbcDAO implements TestRecordDAO {

	/**
	 * The column order here must match the read order in getObjectFromResultSet.
	 */
	public static final String SELECT_FIELD_LIST = " t.id, t.assignmentid, t.userid, t.classid, t.active, t.duration, t.fullygraded, t.ispassfail, t.edited, t.expiry, t.lastaction, t.start, t.score, t.mode, t.proctor, t.gradeproperties, t.remoteaddress, t.lastquestionworked, t.gradetype, t.passingscore, t.externaldata ";

	/**
	 * The select ends with the alias t, so where-clauses such as " WHERE t.userid=? " can name its
	 * columns.
	 */
	private static final String SELECT_QUERY = "SELECT " + SELECT_FIELD_LIST + " FROM testrecord t ";
	/**
	 * The trailing SELECT currval returns the id just generated for this insert; setEntityKey
	 * reads it from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO testrecord (assignmentid, userid, classid, active, duration, fullygraded, ispassfail, edited, expiry, lastaction, start, score, mode, proctor, gradeproperties, remoteaddress, lastquestionworked, gradetype, passingscore, externaldata) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('testrecord_id_seq')";
	/**
	 * Twenty SET placeholders in getFieldValues order, then the id as the 21st for WHERE id=?.
	 */
	private static final String UPDATE_QUERY = "UPDATE testrecord SET assignmentid=?, userid=?, classid=?, active=?, duration=?, fullygraded=?, ispassfail=?, edited=?, expiry=?, lastaction=?, start=?, score=?, mode=?, proctor=?, gradeproperties=?, remoteaddress=?, lastquestionworked=?, gradetype=?, passingscore=?, externaldata=? WHERE id=?";
	private static final String DELETE_QUERY = "DELETE FROM testrecord WHERE id=?";

	/**
	 * The tables a filtered search reads: the user for the user filter and the deleted flag, the
	 * assignment's place in the class for TestRecordOrderSpec.ORDER.
	 */
	private static final String FILTER_FROM = " FROM testrecord t INNER JOIN user_profiles p ON p.id=t.userid LEFT JOIN assignment_class ac ON ac.assignmentid=t.assignmentid AND ac.classid=t.classid WHERE p.deleted=0 ";

	@Override
	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		try {
			// The id read from the currval result replaces whatever id the DTO held before the
			// insert.
			checkEntity(entity, TestRecordDTO.class).setId(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * An id of 0 or less is treated as not yet stored.
	 */
	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		return checkEntity(entity, TestRecordDTO.class).getId() > 0;
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		TestRecordDTO dto = checkEntity(entity, TestRecordDTO.class);
		try {
			// Binds only the id, at the caller's index.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		TestRecordDTO dto = checkEntity(entity, TestRecordDTO.class);
		try {
			// Values must follow the column order of INSERT_QUERY.
			return setParams(stmt, 1, getFieldValues(dto));
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		TestRecordDTO dto = checkEntity(entity, TestRecordDTO.class);
		try {
			// The id comes last to bind the WHERE clause.
			int parameterIndex = setParams(stmt, 1, getFieldValues(dto));
			// parameterIndex is the index setParams returns after the 20 values, which is where
			// WHERE id=? sits.
			return setParams(stmt, parameterIndex, new Object[] { dto.getId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The values of every column but id, in the order INSERT_QUERY and UPDATE_QUERY name them.
	 */
	private Object[] getFieldValues(TestRecordDTO dto) {
		return new Object[] {
				dto.getAssignmentId(),
				dto.getUserId(),
				dto.getClassId(),
				dto.isActive(),
				dto.getDuration(),
				dto.isFullyGraded(),
				dto.isPassFail(),
				dto.getEdited(),
				dto.getExpiry(),
				dto.getLastAction(),
				dto.getStart(),
				dto.getScore(),
				dto.getMode(),
				dto.getProctorId(),
				dto.getGradeProperties(),
				dto.getRemoteAddress(),
				dto.getLastQuestionWorked(),
				dto.getGradeType(),
				dto.getPassingScore(),
				dto.getExternalData()
		};
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		TestRecordDTO dto = new TestRecordDTO();
		try {
			// Read positions follow SELECT_FIELD_LIST, so both must change together.
			int parameterIndex = 1;
			dto.setId(rset.getLong(parameterIndex++));
			dto.setAssignmentId(rset.getLong(parameterIndex++));
			dto.setUserId(rset.getLong(parameterIndex++));
			dto.setClassId(rset.getLong(parameterIndex++));
			dto.setActive(rset.getBoolean(parameterIndex++));
			dto.setDuration(rset.getLong(parameterIndex++));
			dto.setFullyGraded(rset.getBoolean(parameterIndex++));
			dto.setPassFail(rset.getBoolean(parameterIndex++));
			dto.setEdited(getTimestamp(rset, parameterIndex++));
			dto.setExpiry(getTimestamp(rset, parameterIndex++));
			dto.setLastAction(getTimestamp(rset, parameterIndex++));
			dto.setStart(getTimestamp(rset, parameterIndex++));
			dto.setScore(rset.getDouble(parameterIndex++));
			dto.setMode(rset.getInt(parameterIndex++));
			// getLong and getInt give 0 for SQL NULL, so a NULL proctor, mode or grade column
			// reads as 0.
			dto.setProctorId(rset.getLong(parameterIndex++));
			// wasNull reports on the last column read, so it must be asked right after getBytes
			// and before the next read. A NULL column then gives null grade properties, and no
			// GradeProperties is built from missing bytes.
			byte[] bytes = rset.getBytes(parameterIndex++);
			dto.setGradeProperties(rset.wasNull() ? null : new GradeProperties(bytes));
			dto.setRemoteAddress(rset.getString(parameterIndex++));
			dto.setLastQuestionWorked(rset.getInt(parameterIndex++));
			dto.setGradeType(rset.getInt(parameterIndex++));
			dto.setPassingScore(rset.getInt(parameterIndex++));
			dto.setExternalData(rset.getString(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	/**
	 * Reads a nullable double from column 1; SQL NULL gives null rather than 0.
	 */
	private class NullableDoubleDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				// getDouble turns NULL into 0.0, so wasNull tells an empty MAX or AVG (no matching
				// rows) from a real score of 0.
				double d = rset.getDouble(1);
				return rset.wasNull() ? null : Double.valueOf(d);
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	/**
	 * Reads a row of getAveragedTestRecords: assignment id, user id, average score, count.
	 */
	private class AveragedRowDAO implements ISelectArrayDAO {
		public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException {
			try {
				// The slots follow the four columns getAveragedTestRecords selects. AVG skips NULL
				// scores and is NULL only when the group has no scores, which the wasNull check
				// keeps as null.
				Object[] row = new Object[4];
				row[0] = rset.getLong(1);
				row[1] = rset.getLong(2);
				double average = rset.getDouble(3);
				row[2] = rset.wasNull() ? null : Double.valueOf(average);
				row[3] = rset.getLong(4);
				return row;
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	public int deleteByUserId(long userId) throws DAOException {
		// Removes all attempts of the user in one statement and passes on delete's result.
		return delete("DELETE FROM testrecord WHERE userid=?", userId);
	}

	public boolean existByAssignment(long assignmentId) throws DAOException {
		// SELECT 1 yields a row per match, so any non-null result means at least one record uses
		// the assignment.
		return selectOneWhere(new BaseJdbcDAO.IntegerDAO(), "SELECT 1 FROM testrecord WHERE assignmentid=?", "", assignmentId) != null;
	}

	public boolean existByClassAssignment(long classId, long assignmentId) throws DAOException {
		return selectOneWhere(new BaseJdbcDAO.IntegerDAO(), "SELECT 1 FROM testrecord WHERE classid=? AND assignmentid=?", "", classId, assignmentId) != null;
	}

	@SuppressWarnings("unchecked")
	public List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws DAOException {
		// ORDER BY without a direction is ascending, so the earliest start comes first.
		return findListWhere(" WHERE t.userid=? AND t.classid=? ORDER BY t.start ", userId, classId);
	}

	@SuppressWarnings("unchecked")
	public List<TestRecordDTO> getActive(long assignmentId, long classId) throws DAOException {
		return findListWhere(" WHERE t.assignmentid=? AND t.classid=? AND t.active=TRUE ", assignmentId, classId);
	}

	public int getActiveCountByAssignment(long assignmentId, long classId) throws DAOException {
		// Counts the same rows getActive lists, without loading them.
		return getCount("testrecord", " WHERE assignmentid=? AND classid=? AND active=TRUE ", assignmentId, classId);
	}

	public Double getBestScore(long classId, long userId, long assignmentId) throws DAOException {
		// Only inactive records count. With none, MAX is NULL and NullableDoubleDAO returns null,
		// not 0.
		return selectOneWhere(new NullableDoubleDAO(), "SELECT MAX(score) FROM testrecord WHERE classid=? AND userid=? AND assignmentid=? AND active=FALSE", "", classId, userId, assignmentId);
	}

	public Double getAverageScore(long classId, long userId, long assignmentId) throws DAOException {
		// As with getBestScore, no inactive record gives null rather than an average of 0.
		return selectOneWhere(new NullableDoubleDAO(), "SELECT AVG(score) FROM testrecord WHERE classid=? AND userid=? AND assignmentid=? AND active=FALSE", "", classId, userId, assignmentId);
	}

	@SuppressWarnings("unchecked")
	public List<TestRecordDTO> getTestRecords(TestRecordFilter filter, TestRecordOrderSpec order) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		// FILTER_FROM already ends in WHERE p.deleted=0, so each condition appended after it
		// starts with AND.
		query.append("SELECT ").append(SELECT_FIELD_LIST).append(FILTER_FROM);
		addFilterConditions(query, filter, conditions);
		// Two order items, for example, give " ORDER BY <first> ASC, <second> DESC", with the text
		// of each item from its toString. A null or empty spec leaves the rows unordered.
		if (order != null && order.size() > 0) {
			query.append(" ORDER BY ");
			for (int i = 0; i < order.size(); i++) {
				query.append(i == 0 ? "" : ", ").append(order.getItem(i)).append(order.isAsc(i) ? " ASC" : " DESC");
			}
		}
		// conditions holds the bind values in placeholder order, so toArray lines them up with the
		// placeholders.
		return selectListWhere(query.toString(), "", conditions.toArray());
	}

	/**
	 * Only the ORDER, USER and ASSIGNMENT keys of the order specification apply to the averaged
	 * rows; the keys of single records (score, start, duration) are skipped.
	 */
	public List<Object[]> getAveragedTestRecords(TestRecordFilter filter, TestRecordOrderSpec order) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		// Assignment id, user id, average score and attempt count for each group: the four columns
		// AveragedRowDAO reads.
		query.append("SELECT t.assignmentid, t.userid, AVG(t.score), COUNT(t.id) ").append(FILTER_FROM);
		addFilterConditions(query, filter, conditions);
		// ac.order_id is grouped as well, so the grouped rows can be sorted by the assignment's
		// place in the class.
		query.append(" GROUP BY t.assignmentid, t.userid, ac.order_id ");
		// The separator starts as " ORDER BY " and becomes ", " only after a key is written, so
		// skipped keys leave no stray comma. For instance, [SCORE, USER] gives " ORDER BY <USER>
		// ..." with a single key. A spec with none of the three keys adds no ORDER BY at all.
		String separator = " ORDER BY ";
		for (int i = 0; order != null && i < order.size(); i++) {
			TestRecordOrderSpec.OrderItem item = order.getItem(i);
			if (item == TestRecordOrderSpec.ORDER || item == TestRecordOrderSpec.USER || item == TestRecordOrderSpec.ASSIGNMENT) {
				query.append(separator).append(item).append(order.isAsc(i) ? " ASC" : " DESC");
				separator = ", ";
			}
		}
		// AveragedRowDAO returns each row as an Object[] instead of a TestRecordDTO.
		return selectListWhere(new AveragedRowDAO(), query.toString(), "", conditions.toArray());
	}

	/**
	 * Appends the conditions of the filter to a query that ends in FILTER_FROM; values go to
	 * conditions in the order of their placeholders. Several states match records of any of them.
	 */
	private void addFilterConditions(StringBuffer query, TestRecordFilter filter, ArrayList<Object> conditions) {
		// filter must not be null, and getAssignments and getStates must not return null, since
		// they are used without a check. Each block adds text only when its part of the filter is
		// set.
		if (filter.getClassDTO() != null) {
			query.append(addAndEq("t.classid", filter.getClassDTO().getCid(), conditions));
		}
		if (!filter.getAssignments().isEmpty()) {
			Long[] assignmentIds = new Long[filter.getAssignments().size()];
			for (int i = 0; i < assignmentIds.length; i++) {
				AssignmentDTO assignment = filter.getAssignments().get(i);
				assignmentIds[i] = assignment.getId();
			}
			// createInCondition writes the ids into the query text, and nothing is added to
			// conditions here.
			query.append(" AND t.assignmentid IN ").append(createInCondition(assignmentIds));
		}
		if (filter.getUser() != null) {
			query.append(addAndEq("t.userid", filter.getUser().getId(), conditions));
		}
		if (filter.getUserFilter() != null && !filter.getUserFilter().isEmpty()) {
			// One LIKE value is compared, lowercased, with p.sn, p.givenname, p.uid and
			// p.student_id, so it is added once per placeholder: four times.
			String filterValue = filter.getUserFilter().getSqlLikeValue();
			query.append(" AND (LOWER(p.sn) LIKE LOWER(?) OR LOWER(p.givenname) LIKE LOWER(?) OR LOWER(p.uid) LIKE LOWER(?) OR LOWER(p.student_id) LIKE LOWER(?)) ");
			conditions.add(filterValue);
			conditions.add(filterValue);
			conditions.add(filterValue);
			conditions.add(filterValue);
		}
		// Both date bounds are appended without a check; what text they add and what values go
		// into conditions is left to the helpers.
		query.append(addAndGe("t.start", filter.getStartDate(), conditions));
		query.append(addAndLt("t.start", filter.getEndDate(), conditions));
		// The parentheses keep the ORs from escaping the ANDs before them. For example, ACTIVE
		// plus a state that is neither ACTIVE nor INACTIVE gives " AND (t.active=TRUE OR
		// (t.active=FALSE AND t.fullygraded=FALSE)) ".
		if (!filter.getStates().isEmpty()) {
			query.append(" AND (");
			for (int i = 0; i < filter.getStates().size(); i++) {
				TestRecordFilter.State state = filter.getStates().get(i);
				query.append(i == 0 ? "" : " OR ");
				if (state == TestRecordFilter.ACTIVE) {
					query.append("t.active=TRUE");
				} else if (state == TestRecordFilter.INACTIVE) {
					query.append("t.active=FALSE");
				} else {
					// REVIEW: finished records that still wait for grading
					query.append("(t.active=FALSE AND t.fullygraded=FALSE)");
				}
			}
			query.append(") ");
		}
	}
}

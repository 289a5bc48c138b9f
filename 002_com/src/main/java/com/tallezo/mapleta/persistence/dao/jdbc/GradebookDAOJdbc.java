/*
 * Builds and runs the gradebook's SQL reports over test records, answer sheet items, user profiles
 * and class enrolments, and returns the rows as DTO lists or Object[] rows. Each public query
 * method assembles SQL with ? placeholders and collects the parameter values in placeholder order.
 * It passes both, with one of the nested row readers, to selectListWhere from BaseJdbcDAO. The
 * readers take columns by position, so a select list and its reader must stay in the same order.
 * Every query drops profiles with deleted other than 0. Most methods log a DAOException and return
 * a fallback list, while the six question-group and question-ref methods let it propagate.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gradebook.logic.ItemStatisticsUtil;
import com.tallezo.mapleta.persistence.dao.GradebookDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectArrayDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.CountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Jdbc implementation of the GradebookDAO
 */
public class GradebookDAOJdbc extends BaseJdbcDAO implements GradebookDAO
{
	/**
	 * One sort key: a column name that starts with a letter or underscore and may contain letters,
	 * digits, underscores and dots, so "t.score" fits. It may be followed by ASC or DESC in any
	 * case, then by NULLS FIRST or NULLS LAST.
	 */
	private static final String SORT_TERM =
		"[A-Za-z_][A-Za-z0-9_.]*(?:\\s+(?i:ASC|DESC))?(?:\\s+(?i:NULLS\\s+(?:FIRST|LAST)))?";

	/**
	 * Must match the whole string: optional whitespace, then optionally one key with an optional
	 * leading comma, then further keys separated by commas. Blank text also matches. For example
	 * ", t.score DESC, p.id" passes. Text containing a semicolon, quote or parenthesis fails,
	 * because no term allows those characters.
	 */
	private static final Pattern SORT_PATTERN =
		Pattern.compile("\\s*(?:,?\\s*" + SORT_TERM + "(?:\\s*,\\s*" + SORT_TERM + ")*)?\\s*");

	/**
	 * The result is appended straight after a fixed ORDER BY list, so extra keys must start with a
	 * comma to extend that list. A null sort becomes "". Any other text that fails the
	 * pattern becomes "", so only the fixed keys remain.
	 */
	private static String sortClause(String sort)
	{
		// The null check comes first because Pattern.matcher throws NullPointerException on null
		// input.
		if (sort != null && SORT_PATTERN.matcher(sort).matches())
		{
			// The text is returned unchanged, surrounding whitespace included, so a blank string
			// adds nothing after the fixed keys.
			return sort;
		}
		return "";
	}
	/**
	 * Reads one row as a long id, an int count and a double score, in that order. getExtraData
	 * uses it for assignmentid, count(t.id) and avg(t.score).
	 */
	public class IdCountScoreDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				// JDBC column indexes start at 1, and counter++ walks the columns in order, so
				// moving a setter line changes which column that field receives.
				int counter = 1;
				
				IdCountScoreDTO obj = new IdCountScoreDTO();
				
				obj.setId(rset.getLong(counter++));
				obj.setCount(rset.getInt(counter++));
				obj.setScore(rset.getDouble(counter++));
				
				return obj;
			}
			catch (Exception e)
			{
				// Any failure while reading a column, such as a type mismatch or an index past the
				// last column, is wrapped in DAOException.
				throw new DAOException(e);
			}
		}
	}

	/**
	 * Copies the first numberOfObjects columns of a row, untyped, into an array, with element i
	 * holding column i+1. The count must equal the select list length; for example,
	 * getItemStatistics selects 8 columns and passes 8.
	 */
	public class ObjectArrayDAO implements ISelectArrayDAO
	{
		private int numberOfObjects;
		
		public ObjectArrayDAO(int numberOfObjects)
		{
			this.numberOfObjects = numberOfObjects;
		}
		
		public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException
		{
			Object[] objs = new Object[numberOfObjects];
			
			int counter = 1;
			
			try
			{
				for (int i = 0; i < objs.length; i++)
				{
					objs[i] = rset.getObject(counter++);
				}
				
				return objs;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	/**
	 * Splits a row in two: the first numberOfObjects-1 columns go into the array as raw objects,
	 * and the last slot receives a TestRecordDTO built from the following 20 columns. With 6, as
	 * the two question-ref methods pass, columns 1-5 fill slots 0-4 and columns 6-25 (t.id through
	 * t.classid) fill the record.
	 */
	public class ObjectArrayTestRecordDAO implements ISelectArrayDAO
	{
		private int numberOfObjects;
		
		public ObjectArrayTestRecordDAO(int numberOfObjects)
		{
			this.numberOfObjects = numberOfObjects;
		}
		
		public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException
		{
			Object[] objs = new Object[numberOfObjects];
			
			int counter = 1;
			
			try
			{
				// Stops one slot short so the last slot stays free for the record; counter then
				// continues at column numberOfObjects.
				for (int i = 0; i < objs.length - 1; i++)
				{
					objs[i] = rset.getObject(counter++);
				}
				
                // the last slot holds the test record built from the remaining columns
                TestRecordDTO record = new TestRecordDTO();
                // The record is stored before its fields are set; the slot holds the reference, so
                // the setters below still apply to the stored object.
                objs[numberOfObjects-1] = record;
                
                // These reads must follow the order t.id, t.assignmentid, … t.classid in the
                // select lists of getBestQuestionRefScore and getLastQuestionRefScore.
                record.setId(rset.getLong(counter++));
                record.setAssignmentId(rset.getLong(counter++));
                record.setUserId(rset.getLong(counter++));
                record.setActive(rset.getBoolean(counter++));
                record.setDuration(rset.getLong(counter++));
                record.setFullyGraded(rset.getBoolean(counter++));
                record.setPassFail(rset.getBoolean(counter++));
                record.setEdited(getTimestamp(rset, counter++));
                record.setExpiry(getTimestamp(rset, counter++));
                record.setLastAction(getTimestamp(rset, counter++));
                record.setStart(getTimestamp(rset, counter++));
                record.setScore(rset.getDouble(counter++));
                record.setMode(rset.getInt(counter++));
                record.setProctorId(rset.getLong(counter++));
                // wasNull reports only on the most recently read column, so it must come directly
                // after getBytes. A NULL gradeproperties column leaves gradeProperties null rather
                // than passing null bytes to the GradeProperties constructor.
                byte[] bytes = rset.getBytes(counter++);
                record.setGradeProperties(rset.wasNull() ? null : new GradeProperties(bytes));
                record.setRemoteAddress(rset.getString(counter++));
                record.setLastQuestionWorked(rset.getInt(counter++));
                record.setGradeType(rset.getInt(counter++));
                record.setPassingScore(rset.getInt(counter++));
                record.setClassId(rset.getLong(counter++));
                
                
				return objs;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	
	/**
	 * Reads id, count1 and count2. countAttempts(classId) uses it for assignmentid, attempt count
	 * and distinct-user count.
	 */
	public class IdCountCountDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				int counter = 1;
				IdCountCountDTO cc = new IdCountCountDTO();
				
				cc.setId(rset.getLong(counter++));
				cc.setCount1(rset.getInt(counter++));
				cc.setCount2(rset.getInt(counter++));
				
				return cc;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}

	/**
	 * Reads two ints with no id. The role-filtered countAttempts uses it, with count1 as attempts
	 * and count2 as distinct users.
	 */
	public class CountCountDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				int counter = 1;
				CountCountDTO cc = new CountCountDTO();

				cc.setCount1(rset.getInt(counter++));
				cc.setCount2(rset.getInt(counter++));

				return cc;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	
	/**
	 * Reads id and score. getAverageAssignmentScores and getMaxAssignmentScores use it for the
	 * userid and score columns of their views.
	 */
	public class IdScoreDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				int counter = 1;
				IdScoreDTO isDTO = new IdScoreDTO();

				isDTO.setId(rset.getLong(counter++));
				isDTO.setScore(rset.getDouble(counter++));
				
				return isDTO;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	
	/**
	 * Reads id, average, maximum and count, matching the select list shared by the three
	 * getMaxAndAvgAssignmentScores methods.
	 */
	public class IdScoreScoreCountDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				int counter = 1;
				IdScoreScoreCountDTO isDTO = new IdScoreScoreCountDTO();

				isDTO.setId(rset.getLong(counter++));
				isDTO.setAverageScore(rset.getDouble(counter++));
				isDTO.setMaxScore(rset.getDouble(counter++));
				isDTO.setCount(rset.getInt(counter++));
				
				return isDTO;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	
	/**
	 * Reads id, score and a timestamp through the base getTimestamp. Both
	 * getMostRecentAssignmentScores overloads use it.
	 */
	public class IdScoreDateDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException
		{
			try
			{
				int counter = 1;
				IdScoreDateDTO isDTO = new IdScoreDateDTO();

				isDTO.setId(rset.getLong(counter++));
				isDTO.setScore(rset.getDouble(counter++));
				isDTO.setDate(getTimestamp(rset, counter++));
				
				return isDTO;
			}
			catch (Exception e)
			{
				throw new DAOException(e);
			}
		}
	}
	
	/**
	 * Counts attempts and distinct users for one assignment in one class, limited to users
	 * enrolled in that class with a role in roleIds. The aggregate has no GROUP BY, so a
	 * successful query returns exactly one row.
	 */
	public List<CountCountDTO> countAttempts(long asgnId, long classId, List<Short> roleIds) throws DAOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT count(t.id), count(distinct t.userid) ");
		sb.append(" FROM testrecord t, user_profiles p, user_classes u ");
		sb.append(" WHERE u.userid = p.id ");
		sb.append(" AND t.userid = p.id ");
		sb.append(" AND p.deleted=0 ");
		sb.append("  AND u.classid=? ");
		sb.append(" AND t.classid=? ");
		sb.append(" AND t.assignmentid=? ");
		sb.append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()));
		
		String query = sb.toString();

		try
		{
			// classId is bound twice, once for u.classid and once for t.classid, then asgnId,
			// following the placeholder order.
			List list = selectListWhere(new CountCountDAO(), query, "",
				new Object[] { Long.valueOf(classId), Long.valueOf(classId), Long.valueOf(asgnId) });

			return list;			
		}
		catch (DAOException e)
		{
			// On failure the list still holds one default CountCountDTO, so a caller reading the
			// first element gets one entry, as it would on success.
			logger.error(e);
			List<CountCountDTO> allList = new ArrayList<CountCountDTO>();
			allList.add(new CountCountDTO());
			
			
			return allList;
		}
	}

	/**
	 * Returns one row per assignment in the class that has attempts, with no enrolment or role
	 * filter; assignments without attempts produce no row.
	 */
	public List<IdCountCountDTO> countAttempts(long classId) throws DAOException
	{
		String query = "SELECT t.assignmentid, COUNT(t.id), COUNT(DISTINCT t.userid) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE t.classid=? " +
			" AND t.userid=p.id " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid";
		
		try
		{
			List list = selectListWhere(new IdCountCountDAO(), query, "", 
					new Object[] {Long.valueOf(classId)});

			return list;
		}
		catch (DAOException e)
		{
			// A failure is logged and looks to callers the same as a class with no attempts.
			logger.error(e);
			
			List<IdCountCountDTO> allList = new ArrayList<IdCountCountDTO>();
			return allList;
		}

	}
	
	/**
	 * For one user in one class, aggregates finished attempts (active=FALSE) per assignment:
	 * average score, best score and attempt count. fullyGraded is also in GROUP BY, so an
	 * assignment with three graded and one ungraded attempt gives two rows, with counts 3 and 1.
	 */
	public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long userId, long classId) throws DAOException
	{
		String query = "SELECT t.assignmentid, AVG(t.score), MAX(t.score), COUNT(t.id) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE p.id=? " +
			" AND t.classid=? " +
			" AND t.userid=p.id " +
			" AND t.active=FALSE " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid, t.fullyGraded ";
		
		try
		{
			List list = selectListWhere(new IdScoreScoreCountDAO(), query, "", 
					new Object[] {Long.valueOf(userId), Long.valueOf(classId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreScoreCountDTO>();
		}
	}

	/**
	 * Same aggregation, but over every non-deleted user's finished attempts in the class, pooled
	 * per assignment and fullyGraded value.
	 */
	public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId) throws DAOException {
		String query = "SELECT t.assignmentid, AVG(t.score), MAX(t.score), COUNT(t.id) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE t.classid=? " +
			" AND t.userid=p.id " +
			" AND t.active=FALSE " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid, t.fullyGraded ";
		
		try
		{
			List list = selectListWhere(new IdScoreScoreCountDAO(), query, "", 
					new Object[] {Long.valueOf(classId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreScoreCountDTO>();
		}
	}

	/**
	 * Same aggregation limited to one assignment, giving one row per fullyGraded value.
	 */
	public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByAssignment(long classId, long asgnId) throws DAOException {
		String query = "SELECT t.assignmentid, AVG(t.score), MAX(t.score), COUNT(t.id) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE t.classid=? " +
			" AND t.assignmentid=? " +
			" AND t.userid=p.id " +
			" AND t.active=FALSE " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid, t.fullyGraded ";
		
		try
		{
			List list = selectListWhere(new IdScoreScoreCountDAO(), query, "", 
					new Object[] {Long.valueOf(classId), Long.valueOf(asgnId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreScoreCountDTO>();
		}
	}
	
	/**
	 * Grouping also by score and start makes each group a single attempt, unless two attempts
	 * share the same assignment, fullyGraded, score and start. MAX(t.start) is therefore that
	 * attempt's start. Rows come newest first, and an assignment may appear several times.
	 */
	public List<IdScoreDateDTO> getMostRecentAssignmentScores(long userId, long classId) throws DAOException {
		String query = "SELECT t.assignmentid, t.score, MAX(t.start) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE p.id=? " +
			" AND t.classid=? " +
			" AND t.userid=p.id " +
			" AND t.active=FALSE " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid, t.fullyGraded, t.score, t.start " +
			" ORDER BY t.start DESC ";
		
		try
		{
			List list = selectListWhere(new IdScoreDateDAO(), query, "", 
					new Object[] {Long.valueOf(userId), Long.valueOf(classId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreDateDTO>();
		}
	}
	
	/**
	 * For one assignment, lists each attempt's score and start for users enrolled in the class
	 * with a listed role, newest first. The first column is p.id, so the DTO's id holds the user
	 * here, not the assignment.
	 */
	public List<IdScoreDateDTO> getMostRecentAssignmentScores(long classId, long asgnId, List<Short> roleIds) throws DAOException {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT p.id, t.score, MAX(t.start) ");
		sb.append(" FROM testrecord t, user_profiles p, user_classes u ");
		sb.append(" WHERE u.userid = p.id ");
		sb.append(" AND t.userid = p.id ");
		sb.append(" AND p.deleted=0 ");
		sb.append("  AND u.classid=? ");
		sb.append(" AND t.classid=? ");
		sb.append(" AND t.assignmentid=? ");
		sb.append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()));
		sb.append(" GROUP BY p.id, t.score, t.start ");
		sb.append(" ORDER BY t.start DESC ");
		
		String query = sb.toString();

		try
		{
			// classId fills u.classid and then t.classid, and asgnId fills t.assignmentid.
			List list = selectListWhere(new IdScoreDateDAO(), query, "", 
					new Object[] { Long.valueOf(classId), Long.valueOf(classId), Long.valueOf(asgnId) });
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreDateDTO>();
		}
	}

	/**
	 * Reads per-user averages from view_avg_user_assignment_score. u.classid=v.classid requires
	 * the user to be enrolled, with a listed role, in the same class as the view row. asgnId and
	 * classId bind v.assignmentid and v.classid, in that order.
	 */
	public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException {
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT v.userid, v.score ");
		sb.append(" FROM view_avg_user_assignment_score v, user_profiles p, user_classes u ");
		sb.append(" WHERE v.userid=p.id ");

		sb.append(" AND u.userid=p.id ");
		
		sb.append(" AND p.deleted=0 ");
		
		sb.append(" AND u.classid=v.classid ");

		sb.append(" AND v.assignmentid=? ");
		sb.append(" AND v.classid=?");
		sb.append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()));
		
		String query = sb.toString();
		try {
			List list = selectListWhere(new IdScoreDAO(), query, "", 
					  new Object[] {Long.valueOf(asgnId), Long.valueOf(classId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreDTO>();
		}
	}

	/**
	 * Same shape as getAverageAssignmentScores; only the view differs
	 * (view_max_user_assignment_score).
	 */
	public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException {
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT v.userid, v.score ");
		sb.append(" FROM view_max_user_assignment_score v, user_profiles p, user_classes u ");
		sb.append(" WHERE v.userid=p.id ");

		sb.append(" AND u.userid=p.id ");
		
		sb.append(" AND p.deleted=0 ");
		
		sb.append(" AND u.classid=v.classid ");

		sb.append(" AND v.assignmentid=? ");
		sb.append(" AND v.classid=?");
		sb.append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()));

		String query = sb.toString();
		try
		{
			List list = selectListWhere(new IdScoreDAO(), query, "", 
					new Object[] { Long.valueOf(asgnId), Long.valueOf(classId) });
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<IdScoreDTO>();
		}
	}
	
	/**
	 * Each row is one external record's score divided by its external assignment's totalpoints,
	 * for non-deleted users in the class. DoubleDAO reads one value per row.
	 */
	public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws DAOException {
		String query = "SELECT t.score/a.totalpoints " +
			" FROM external_testrecord t, external_assignment a, user_profiles p " +
			" WHERE t.externalassignmentid=a.id " +
			" AND t.userid=p.id " +
			" AND a.id=? " +
			" AND t.classid=? " +
			" AND p.deleted=0 ";
		
		try
		{
			List list = selectListWhere(new DoubleDAO(this), query, "", new Object[] {Long.valueOf(asgnId), Long.valueOf(classId)});
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<Double>();
		}
	}
	
	/**
	 * Returns one row per answer sheet item of finished attempts on the listed assignments, for
	 * users enrolled in the class with exactly roleId. The 8 columns are user, assignment,
	 * attempt, attempt score, start, question group, question ref and item grade.
	 */
	public List<Object[]> getItemStatistics(long classId, Long[] assignmentIds, String sort, short roleId) throws DAOException
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(" SELECT ").append(" p.id, ").append(" a.id, ").append(" t.id, ").append(" t.score, " + " t.start, ")
			  .append(" i.questiongroup, ").append(" i.questionref, ").append(" i.grade ");
		buffer.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u ");
		buffer.append(" WHERE i.testrecordid=t.id ");
		buffer.append(" AND t.assignmentid=a.id ");
		buffer.append(" AND t.userid=p.id ");
		buffer.append(" AND u.userid=p.id");
		buffer.append(" AND t.active=FALSE ");
		
		
		buffer.append(" AND p.deleted=0 ");
		buffer.append(" AND t.classid=? ");
		buffer.append(" AND u.classid=? ");
		buffer.append(" AND u.roleid=? ");
		buffer.append(" AND a.id IN ").append(createInCondition(assignmentIds));
		// The fixed keys keep rows grouped by assignment, then question, then user. Text from
		// sortClause can only add keys that break ties after p.id; it cannot reorder these.
		buffer.append(" ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC ").append(sortClause(sort));
		
		String query = buffer.toString();
		
			try
		{
			// classId is bound for t.classid and u.classid, and roleId is boxed as Short for
			// u.roleid.
			List list = selectListWhere(new ObjectArrayDAO(8), query, "", new Object[] { Long.valueOf(classId),
				Long.valueOf(classId), Short.valueOf(roleId) });
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<Object[]>();
		}
	}
	
	/**
	 * Same rows as getItemStatistics plus the response string and question type (10 columns),
	 * restricted by question type.
	 */
	public List<Object[]> getItemResponses(long classId, Long[] assignmentIds, String sort, short roleId) throws DAOException
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(" SELECT ").append(" p.id, ").append(" a.id, ").append(" t.id, ").append(" t.score, " + " t.start, ")
			  .append(" i.questiongroup, ").append(" i.questionref, ").append(" i.grade, ")
			  .append(" i.searchableresponsestring, ").append(" i.questiontype ");
		buffer.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u ");
		buffer.append(" WHERE i.testrecordid=t.id ");
		buffer.append(" AND t.assignmentid=a.id ");
		buffer.append(" AND t.userid=p.id ");
		buffer.append(" AND u.userid=p.id");
		buffer.append(" AND t.active=FALSE ");
		
		
		buffer.append(" AND p.deleted=0 ");
		buffer.append(" AND t.classid=? ");
		buffer.append(" AND u.classid=? ");
		buffer.append(" AND u.roleid=? ");
		buffer.append(" AND a.id IN ").append(createInCondition(assignmentIds));
		// The ItemStatisticsUtil constants are written into the SQL text as LIKE patterns wrapped
		// in %, so an item passes if its questiontype contains either value anywhere.
		buffer.append(" AND (i.questiontype LIKE '%").append(ItemStatisticsUtil.NON_PERMUTE).append("%' OR i.questiontype LIKE '%").append(ItemStatisticsUtil.TRUE_FALSE)
			  .append("%')");
		buffer.append(" ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC");

		String query = buffer.toString();
		
			try
		{
			List list = selectListWhere(new ObjectArrayDAO(10),
				query, "", new Object[] { Long.valueOf(classId),
					Long.valueOf(classId), Short.valueOf(roleId) });
			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<Object[]>();
		}
	}
	
	/**
	 * Lists essay answers to one question (quGrp, quRef) of one assignment: user id, uid, student
	 * id, name parts, attempt id, score, start and response text, 10 columns in all. Within each
	 * user, the highest-scoring attempt comes first.
	 */
	public List<Object[]> getEssayResponses(long classId, 
											long asgnId, 
											int quGrp, 
											int quRef, 
											String sort, 
											short roleId) throws DAOException
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(" select ").append(" p.id, ").append(" p.uid, ").append(" p.student_id, ").append(" p.givenname, ")
			  .append(" p.mi, ").append(" p.sn, ").append(" t.id, ").append(" t.score, ").append(" t.start, "
					  + " i.searchableresponsestring ");
		buffer.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u ");
		buffer.append(" WHERE i.testrecordid=t.id ");
		buffer.append(" AND t.assignmentid=a.id ");
		buffer.append(" AND t.userid=p.id ");
		buffer.append(" AND u.userid=p.id");
		buffer.append(" AND t.active=FALSE ");

		
		buffer.append(" AND p.deleted=0 ");
		buffer.append(" AND a.id=? ");
		buffer.append(" AND t.classid=? ");
		buffer.append(" AND u.classid=? ");
		buffer.append(" AND u.roleid=? ");
		buffer.append(" AND i.questiongroup=? ");
		buffer.append(" AND i.questionref=? ");
		buffer.append(" AND (i.questiontype LIKE '%").append(ItemStatisticsUtil.ESSAY).append("%')");
		buffer.append(" ORDER BY p.id ASC, t.score DESC ");
		
		String query = buffer.toString();

		try
		{
			// The values follow the placeholders: a.id, t.classid, u.classid, u.roleid,
			// i.questiongroup, i.questionref.
			List list =
				selectListWhere(new ObjectArrayDAO(10),
					query, "",
					new Object[]{
						Long.valueOf(asgnId),
							Long.valueOf(classId),
							Long.valueOf(classId), Short.valueOf(roleId),
									Integer.valueOf(quGrp),
									Integer.valueOf(quRef)
							});
            return list;

		}
		catch (DAOException e)
		{
			logger.error(e);
			return new ArrayList<Object[]>();
		}
	}
	
	/**
	 * Counts attempts and averages scores per assignment in the class. No active filter applies,
	 * so attempts in progress count too.
	 */
	public List<IdCountScoreDTO> getExtraData(long classId) throws DAOException
	{
		String query = "SELECT t.assignmentid, count(t.id), avg(t.score) " +
			" FROM testrecord t, user_profiles p " +
			" WHERE t.classid=? " +
			" AND t.userid=p.id " +
			" AND p.deleted=0 " +
			" GROUP BY t.assignmentid";

		try
		{
			List list = selectListWhere(new IdCountScoreDAO(), query, "", new Object[] { Long.valueOf(classId) });

			return list;
		}
		catch (DAOException e)
		{
			logger.error(e);

			return new ArrayList<IdCountScoreDTO>();
		}
	}
	
	/**
	 * Appends bounds on t.start and an activity filter. getDate turns a null or 0 bound into null
	 * before addAndGe and addAndLe, which receive the conditions list, so any values they add
	 * follow those already there. An activityStatus other than 0, 1 or 2 adds no filter, so
	 * attempts of any activity state are included.
	 */
	private void addDateAndActivityConditions(StringBuffer query, ArrayList<Object> conditions, Long start, Long end, int activityStatus)
	{
		query.append(addAndGe("t.start", getDate(start), conditions)).append(
			addAndLe("t.start", getDate(end), conditions));
		switch (activityStatus)
		{
			case 0: // active attempts
				query.append(" AND t.active = TRUE ");
				break;
			case 1: // finished attempts
				query.append(" AND t.active = FALSE ");
				break;
			case 2: // finished but not fully graded
				query.append(" AND t.active = FALSE AND t.fullygraded = FALSE ");
				break;
		}
	}
	/**
	 * Returns one row per question group, user and attempt (t.id is grouped): weighted grade sum,
	 * attempt score, weight sum, item count, start, duration and active. COUNT(t.id) counts item
	 * rows, so a group of 4 answered items gives 4. Within each group and user, the highest score
	 * comes first, with later start breaking ties.
	 */
	public List<Object[]> getBestQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId)
		throws DAOException
	{
		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		String queryString =
			"SELECT " +
				" i.questiongroup, " +
				" p.id, " +
				" SUM(i.grade*i.weighting), " +
				" t.id, " +
				" t.score, " +
				" SUM(i.weighting), " +
				" COUNT(t.id), " +
				" t.start, " +
				" t.duration, " +
				" t.active " +
				" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? ";
		String groupOrderString =
			" GROUP BY i.questiongroup, p.id, t.id, t.score, t.assignmentid, t.classid, t.start, t.duration, t.fullygraded, t.active " +
				" ORDER BY i.questiongroup ASC, p.id ASC, t.score DESC, t.start DESC ";
		// The ids go in first because their placeholders precede any added by
		// addDateAndActivityConditions.
		conditions.add(asgnId);
		conditions.add(classId);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);
		query.append(groupOrderString);		
		return selectListWhere(new ObjectArrayDAO(10), query.toString(), "", conditions.toArray());
	}
	
	/**
	 * Averages the weighted grade over all matching item rows per group and user, not per attempt.
	 * For example, items 2 and 4 in one attempt and 6 in another give (2+4+6)/3 = 4.
	 */
	public List<Object[]> getAverageQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId)
		throws DAOException
	{
		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		
		String queryString =	" SELECT " +					
					" i.questiongroup, " +
					" p.id, " +
					" avg(i.grade*i.weighting) " +
				" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? ";
		String groupOrderString = 
				" GROUP BY i.questiongroup, p.id, t.assignmentid, t.classid "  +
				" ORDER BY i.questiongroup ASC, p.id ASC";
		conditions.add(asgnId);
		conditions.add(classId);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);
		query.append(groupOrderString);
		return selectListWhere(new ObjectArrayDAO(3), query.toString(), "", conditions.toArray());
	}

	/**
	 * Same columns and grouping as getBestQuestionGroupScore, but ordered only by start, so each
	 * group and user begins with the latest attempt.
	 */
	public List<Object[]> getLastQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId)
		throws DAOException
	{

		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		
		String queryString =	" SELECT " +					
					" i.questiongroup, " +
					" p.id, " +
					" sum(i.grade*i.weighting), " +
					" t.id, " +
					" t.score, " +
					" sum(i.weighting), " +
					" count(t.id), " +
					" t.start, " +
					" t.duration, " +
					" t.active " +
				" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? ";
		String groupOrderString = 
				" GROUP BY i.questiongroup, p.id, t.id, t.score, t.assignmentid, t.classid, t.start, t.duration, t.fullygraded, t.active "  +
				" ORDER BY i.questiongroup ASC, p.id ASC, t.start DESC";
		conditions.add(asgnId);
		conditions.add(classId);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);
		query.append(groupOrderString);
		return selectListWhere(new ObjectArrayDAO(10), query.toString(), "", conditions.toArray());
	}

	/**
	 * Returns one row per item in question group quGroup, with no GROUP BY: group, ref, user,
	 * weighted grade and weighting, then the full testrecord columns read into a TestRecordDTO.
	 * Within each ref and user, the highest score comes first, with later start breaking ties.
	 */
	public List<Object[]> getBestQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup)
		throws DAOException
	{
		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		String queryString =
			" SELECT " +
				" i.questiongroup, " +
				" i.questionref, " +
				" p.id, " +
				" i.grade*i.weighting, " +
				" i.weighting, " +
				" t.id, " +
				" t.assignmentid, " +
				" t.userid, " +
				" t.active, " +
				" t.duration, " +
				" t.fullygraded, " +
				" t.ispassfail, " +
				" t.edited, " +
				" t.expiry, " +
				" t.lastaction, " +
				" t.start, " +
				" t.score, " +
				" t.mode, " +
				" t.proctor, " +
				" t.gradeproperties, " +
				" t.remoteaddress, " +
				" t.lastquestionworked, " +
				" t.gradetype, " +
				" t.passingscore, " +
				" t.classid " +
			" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? " +
				" AND i.questiongroup=? ";
		String orderString = " ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC, t.score DESC, t.start DESC";
		conditions.add(asgnId);
		conditions.add(classId);
		// quGroup is third because i.questiongroup is the third placeholder, ahead of any date
		// bounds.
		conditions.add(quGroup);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);
		query.append(orderString);
		return selectListWhere(new ObjectArrayTestRecordDAO(6), query.toString(), "", conditions.toArray());
	}

	/**
	 * Averages the weighted grade and the weighting per group, ref and user over the matching
	 * attempts (5 columns). t.assignmentid is fixed by the filter, so grouping by it does not
	 * split rows.
	 */
	public List<Object[]> getAverageQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup)
		throws DAOException
	{

		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		
		String queryString =	
			" SELECT " +
				" i.questiongroup, " +
				" i.questionref, " +
				" p.id, " +
				" avg(i.grade*i.weighting), " +
				" avg(i.weighting) " +
			" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? " +
				" AND i.questiongroup=? ";
		String groupOrderString = " GROUP BY i.questiongroup, i.questionref, t.assignmentid, p.id  " +
				" ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC";
		conditions.add(asgnId);
		conditions.add(classId);
		conditions.add(quGroup);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);
		query.append(groupOrderString);
		return selectListWhere(new ObjectArrayDAO(5), query.toString(), "", conditions.toArray());
	}

	/**
	 * Same rows as getBestQuestionRefScore, but each ref and user begins with the latest attempt;
	 * t.id ASC orders attempts that share a start.
	 */
	public List<Object[]> getLastQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup) throws DAOException
	{

		ArrayList<Object> conditions = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		
		String queryString =	
			" SELECT " +					
				" i.questiongroup, " +
				" i.questionref, " +
				" p.id, " +
				" i.grade*i.weighting, " +
				" i.weighting, " +
				" t.id, " +
				" t.assignmentid, " +
				" t.userid, " +
				" t.active, " +
				" t.duration, " +
				" t.fullygraded, " +
				" t.ispassfail, " +
				" t.edited, " +
				" t.expiry, " +
				" t.lastaction, " +
				" t.start, " +
				" t.score, " +
				" t.mode, " +
				" t.proctor, " +
				" t.gradeproperties, " +
				" t.remoteaddress, " +
				" t.lastquestionworked, " +
				" t.gradetype, " +
				" t.passingscore, " +
				" t.classid " +
			" FROM testrecord t, user_profiles p, answersheetitem i " +
				" WHERE t.userid=p.id " +
				" AND i.testrecordid=t.id " +
				" AND p.deleted=0 " +
				" AND t.assignmentid=? " +
				" AND t.classid=? " +
				" AND i.questiongroup=? ";
		
		String orderString = " ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC, t.start DESC, t.id ASC";
		conditions.add(asgnId);
		conditions.add(classId);
		conditions.add(quGroup);
		query.append(queryString);
		addDateAndActivityConditions(query, conditions, start, end, activityStatus);

		query.append(orderString);
		return selectListWhere(new ObjectArrayTestRecordDAO(6), query.toString(), "", conditions.toArray());
	}
 
	/**
	 * Both null and 0 mean no bound. For example, getDate(0L) returns null, and getDate(1000L)
	 * returns one second after the epoch.
	 */
	private static Date getDate(Long value)
	{
		if (value != null && value != 0)
		{
			return new Date(value);
		}
		else
		{
			return null;
		}
	}
	
}

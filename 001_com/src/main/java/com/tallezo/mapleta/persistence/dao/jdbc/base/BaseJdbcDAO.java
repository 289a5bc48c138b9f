/*
 * Base class for JDBC DAOs that runs parameterized SQL and maps result rows through small reader
 * objects. Each query or update method takes the current session from JdbcSessionFactory, opens a
 * connection, prepares the statement, binds values with setParams, executes, and closes the
 * statement and result set in a finally block. Any failure is logged with the SQL text and
 * rethrown as a DAOException. The addAnd helpers build " AND ... ? " fragments and append their
 * values to a shared conditions list in the same order, and normalizeWhereClause turns the leading
 * AND into WHERE. The nested reader classes map one row into a value or DTO by column position.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.pm.dto.misc.CountDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;
import com.tallezo.mapleta.pm.dto.misc.IdStringScoreDateDataDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.LabelValueBean;

/**
 * Base DAO for JDBC
 * 
 */
public class BaseJdbcDAO implements GenericDAO {
	/**
	 * Static, so one logger named after BaseJdbcDAO is shared by every subclass.
	 */
	protected static Log logger = LogFactory.getLog(BaseJdbcDAO.class);

	/**
	 * Returns the first row mapped by dao, or null when the query yields no row; the cast to T is
	 * unchecked, so a wrong type only fails where the caller uses the result.
	 */
	protected <T, D extends ISelectDAO> T selectOneWhere(D dao, String query,
			String where, Object... params) throws DAOException {

		// The where text is appended with no separator, so either it must begin with a space or
		// the query must end with one.
		String queryString = query + where;
		ResultSet rset = null;
		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			// Only the first row is ever read, so capping the driver at one row avoids fetching
			// the rest.
			stmt.setMaxRows(1);

			// Values are bound from index 1 in the order given, so params must match the
			// placeholders in query plus where one for one.
			setParams(stmt, 1, params);
			rset = stmt.executeQuery();
			if (rset.next()) {
				return (T) dao.getObjectFromResultSet(rset);
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			// Runs on both the return and the throw paths; rset is still null when prepare or
			// execute failed.
			session.close(stmt, rset);
		}
	}

	/**
	 * Maps every row with dao and returns an empty list, never null, when no row matches.
	 */
	protected <T, D extends ISelectDAO> List<T> selectListWhere(D dao,
			String query, String where, Object... params) throws DAOException {

		String queryString = query + where;
		ResultSet rset = null;
		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		ArrayList<T> list = new ArrayList<T>();
		try {
			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			setParams(stmt, 1, params);

			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add((T) dao.getObjectFromResultSet(rset));
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, rset);
		}
	}

	/**
	 * Row-as-array overload: Java picks it over the ISelectDAO one by the static type of dao, and
	 * each row becomes whatever Object[] getObjectsFromResultSet builds.
	 */
	protected <D extends ISelectArrayDAO> List<Object[]> selectListWhere(
			D dao, String query, String where, Object... params)
			throws DAOException {
		String queryString = query + where;
		ResultSet rset = null;
		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		ArrayList<Object[]> list = new ArrayList<Object[]>();
		try {
			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			setParams(stmt, 1, params);

			rset = stmt.executeQuery();
			while (rset.next()) {
				list.add(dao.getObjectsFromResultSet(rset));
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, rset);
		}
	}

	/**
	 * Returns the row count from executeUpdate; update and delete below share this exact body.
	 */
	protected int insert(String query, Object... params) throws DAOException {
		String queryString = query;
		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {

			Connection con = session.open();
			stmt = con.prepareStatement(queryString);
			setParams(stmt, 1, params);

			return stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);

		} finally {
			// There is no result set for an update, so null is passed for it.
			session.close(stmt, null);
		}
	}

	protected int update(String query, Object... params) throws DAOException {
		String queryString = query;
		PreparedStatement stmt = null;
		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();
			stmt = con.prepareStatement(queryString);
			setParams(stmt, 1, params);

			return stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, null);
		}
	}

	protected int delete(String query, Object... params) throws DAOException {
		String queryString = query;
		PreparedStatement stmt = null;
		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			setParams(stmt, 1, params);

			return stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, null);
		}
	}

	/**
	 * Prepares the statement once and runs it for each element, binding that element as parameter
	 * 1; the query must have exactly one placeholder. Example: three ids each deleting two rows
	 * return 6, and an empty collection returns 0 with nothing executed.
	 */
	protected int deleteByField(String query, Collection<? extends Object> list)
			throws DAOException {
		String queryString = query;
		int counter = 0;

		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {

			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			for (Object id : list) {
				setParams(stmt, 1, id);
				counter += stmt.executeUpdate();
			}
			return counter;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, null);

		}
	}

	protected Integer getCount(String tableName) throws DAOException {
		// The table name is placed into the SQL text, not bound as a parameter.
		String queryString = "SELECT COUNT(1) FROM " + tableName;

		return getInt(queryString);
	}

	/**
	 * Reads column 1 of the first row as an int; a missing row gives 0, and per JDBC getInt a SQL
	 * NULL value also gives 0.
	 */
	protected Integer getInt(String queryString) throws DAOException {
		ResultSet rset = null;
		PreparedStatement stmt = null;

		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();

			stmt = con.prepareStatement(queryString);
			stmt.setMaxRows(1);

			rset = stmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, rset);
		}
		// Reached only when the query returned no row.
		return Integer.valueOf(0);

	}

	protected Integer getCount(String tableName, String where, Object... params)
			throws DAOException {
		// A space is inserted between table name and where, so where may start with WHERE
		// directly; its placeholders are matched by params.
		String queryString = "SELECT COUNT(1) FROM " + tableName + " " + where;
		return getInt(queryString, params);
	}

	/**
	 * A call with just a query string resolves to the overload above, since Java prefers a
	 * non-varargs match.
	 */
	protected Integer getInt(String queryString, Object... params)
			throws DAOException {
		ResultSet rset = null;
		PreparedStatement stmt = null;
		// initialization of the session
		Session session = JdbcSessionFactory.currentSession();

		try {

			Connection con = session.open();
			stmt = con.prepareStatement(queryString);
			stmt.setMaxRows(1);

			setParams(stmt, 1, params);

			rset = stmt.executeQuery();
			if (rset.next()) {
				return rset.getInt(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(queryString);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, rset);

		}
		return Integer.valueOf(0);
	}

	/**
	 * Returns the next free index so callers can keep binding after it; starting at 1 with three
	 * params returns 4.
	 */
	protected int setParams(PreparedStatement stmt, int parameterIndex,
			Object... params) throws SQLException {
		for (Object param : params) {
			setParam(stmt, parameterIndex++, param);
		}
		return parameterIndex;
	}

	/**
	 * Type checks run in this order, so subclasses of java.util.Date such as java.sql.Date also
	 * take the timestamp branch.
	 */
	protected void setParam(PreparedStatement stmt, int parameterIndex,
			Object param) throws SQLException {

		if (param == null) {
			// The SQL type for NULL is read from the driver's parameter metadata for that
			// placeholder.
			stmt.setNull(parameterIndex,
					stmt.getParameterMetaData().getParameterType(parameterIndex));
		} else if (param instanceof java.util.Date) {
			stmt.setTimestamp(parameterIndex,
					new Timestamp(((java.util.Date) param).getTime()));
		} else if (param instanceof String) {
			stmt.setString(parameterIndex, (String) param);
		} else if (param instanceof Short) {
			stmt.setShort(parameterIndex, ((Short) param).shortValue());
		} else if (param instanceof Integer) {
			stmt.setInt(parameterIndex, ((Integer) param).intValue());
		} else if (param instanceof Long) {
			stmt.setLong(parameterIndex, ((Long) param).longValue());
		} else if (param instanceof Double) {
			stmt.setDouble(parameterIndex, ((Double) param).doubleValue());
		} else if (param instanceof Boolean) {
			stmt.setBoolean(parameterIndex, ((Boolean) param).booleanValue());
		} else if (param instanceof GradeProperties) {
			// GradeProperties values are stored as the byte array the object produces.
			stmt.setBytes(parameterIndex, ((GradeProperties) param).getBytes());
		} else {
			// e.g. java.util.UUID, which the driver binds as a uuid
			stmt.setObject(parameterIndex, param);
		}
	}

	/**
	 * Builds " (a,b,...) " as literal SQL rather than placeholders: strings become escaped E'...'
	 * literals and any other element is written with its toString. Example: {"x", 5} gives "
	 * (E'x',5) ", and an empty array gives " () ".
	 */
	protected String createInCondition(Object[] params) {
		StringBuffer where = new StringBuffer();
		where.append(" (");
		for (int index = 0; index < params.length; index++) {
			Object param = params[index];
			if (param instanceof String) {
				// backslashes and quotes inside the value are escaped so the literal stays closed
				String escaped = escapeLiteral((String) param);
				// if index == 0 append, else append with a comma
				where.append(index == 0 ? "E'" + escaped + "'"
						: ",E'" + escaped + "'");
			} else {
				where.append(index == 0 ? params[index] : "," + params[index]);
			}
		}
		where.append(") ");

		return where.toString();
	}

	/**
	 * Returns null for a null or blank-string value so addAndExampleConditions drops it. Strings
	 * become a LIKE or ILIKE pattern chosen by queryMode: START gives value%, END gives %value,
	 * EXACT has no wildcard, any other mode gives %value%. Example: "title", "ab", START,
	 * matchCase false gives "title ILIKE E'ab%' ".
	 */
	protected String getExampleCondition(String name, Object value,
			boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) {

		String result = null;
		if (value != null && (!(value instanceof String)
				|| ((String) value).trim().length() != 0)) {

			if (value instanceof String) {
				// backslashes and quotes inside the value are escaped so the literal stays closed
				String escaped = escapeLiteral((String) value);
				String like;
				switch (queryMode) {
				case START:
					like = "E'" + escaped + "%' ";
					break;
				case EXACT:
					like = "E'" + escaped + "' ";
					break;
				case END:
					like = "E'%" + escaped + "' ";
					break;
				default:
					like = "E'%" + escaped + "%' ";
					break;
				}
				if (matchCase) {
					result = name + " LIKE " + like;
				} else {
					// case-insensitive match
					result = name + " ILIKE " + like;
				}
			} else {
				// Non-string values are compared with = using their toString in the SQL text.
				result = name + " = " + value + " ";
			}
		}
		return result;
	}

	/**
	 * Joins the conditions getExampleCondition gave, each after an AND; null ones are skipped.
	 */
	protected String addAndExampleConditions(List<String> conditions) {
		// An empty or all-null list yields "", and otherwise the result starts with " AND " so
		// normalizeWhereClause can turn it into a WHERE.
		StringBuffer where = new StringBuffer();
		for (String condition : conditions) {
			if (condition != null) {
				where.append(" AND ").append(condition);
			}
		}
		return where.toString();
	}

	/**
	 * Doubles each backslash and each single quote for a PostgreSQL E'' literal: a'b\c becomes
	 * a''b\\c.
	 */
	private String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * A null value adds neither SQL nor a value, which keeps each ? aligned with its entry in
	 * conditions; that list must later be passed as params in the same order.
	 */
	private String addAnd(String field, String operation, Object value,
			List<Object> conditions) {
		String where = "";
		if (value != null) {
			where += " AND " + field + " " + operation + " ? ";
			conditions.add(value);
		}
		return where;
	}

	/**
	 * Example: start 1 and end null give " AND f >= ? " with only 1 added to conditions.
	 */
	protected String addAndBetween(String field, Object start, Object end,
			List<Object> conditions) {
		String where = "";
		if (start == null && end == null) {
			//If they are both null, should never add
			return where;
		}else if (start != null && end != null){
			//If both are not null, we can do a between
			where += " AND " + field + " BETWEEN ? AND ? ";
			// start is added before end to match the order of the two placeholders.
			conditions.add(start);
			conditions.add(end);
		} else if (start != null){
			//If only the start is specified, treat this as >=
			where = addAndGe(field, start, conditions);
		} else if (end != null){
			//If only the end is specified, treat this as <=
			where = addAndLe(field, end, conditions);
		}
		return where;
	}

	/**
	 * This wrapper and the ones below each pass one fixed operator to addAnd and share its null
	 * rule.
	 */
	protected String addAndEq(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, "=", value, conditions);
	}

	protected String addAndNe(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, "!=", value, conditions);
	}

	protected String addAndGt(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, ">", value, conditions);
	}

	protected String addAndLt(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, "<", value, conditions);
	}

	protected String addAndGe(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, ">=", value, conditions);
	}

	protected String addAndLe(String field, Object value,
			List<Object> conditions) {
		return addAnd(field, "<=", value, conditions);
	}

	/**
	 * The value is bound unchanged, so any % or _ wildcard must already be in it.
	 */
	protected String addAndLike(String field, String value,
			List<Object> conditions) {
		return addAnd(field, "LIKE", value, conditions);
	}

	/**
	 * The condition text is used verbatim and must hold exactly one placeholder, since exactly one
	 * value is appended.
	 */
	protected String addAndCondition(String condition, Object value,
			List<Object> conditions) {
		String where = "";
		if (value != null) {
			where += " AND " + condition;
			conditions.add(value);
		}
		return where;
	}

	/**
	 * Since the trimmed text starts with AND, replaceFirst hits that leading keyword: " AND a = ?
	 * AND b = ? " becomes " WHERE a = ? AND b = ? ".
	 */
	protected String normalizeWhereClause(String where) {
		if (where == null || where.trim().length() == 0) {
			return "";
		} else if (where.trim().startsWith("AND")) {
			return where.replaceFirst("AND", "WHERE");
		} else {
			return where;
		}

	}

	/**
	 * This allows timestamps to be mapped to the java.util.Date
	 * format conveniently
	 */
	protected Date getTimestamp(ResultSet rset, int counter)
			throws SQLException {
		Timestamp timestamp = rset.getTimestamp(counter);
		// A SQL NULL stays null instead of becoming a Date.
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	public void delete(Object entity) throws DAOException {
	}

	public void delete(Collection<? extends Object> list) throws DAOException {
	}

	public <T> List<T> findAll() throws DAOException {
		return null;
	}

	public void save(Object entity) throws DAOException {
	}

	public void save(Collection<? extends Object> list) throws DAOException {
	}

	public <T extends BaseDTO> T findByTheId(long Id) throws DAOException {
		return null;
	}

	public void deleteById(Long id) throws DAOException {
	}

	public int deleteByIds(Collection<Long> list) throws DAOException {
		return 0;
	}


	/**
	 * An inner class, so it needs an enclosing BaseJdbcDAO instance to be created. wasNull
	 * separates SQL NULL from a stored 0.0 in column 1.
	 */
	public class DoubleDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				Double d = rset.getDouble(1);
				return rset.wasNull() ? null : new Double(d.doubleValue());
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	/**
	 * Reads a count and a timestamp; the DAO given reads the timestamp.
	 */
	public static class CountDateDAO implements ISelectDAO {
		/**
		 * Held so this static class can call the protected getTimestamp of the DAO it was built
		 * with.
		 */
		private BaseJdbcDAO dao;

		public CountDateDAO(BaseJdbcDAO dao) {
			this.dao = dao;
		}

		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			CountDateDTO dto;
			try {
				dto = new CountDateDTO();
				// Column 1 is the count, column 2 the timestamp.
				int counter = 1;
				dto.setCount(rset.getInt(counter++));
				dto.setDate(dao.getTimestamp(rset, counter++));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}

		}	
	}

	public class IdCountDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			IdCountDTO dto;
			try {
				dto = new IdCountDTO();
				int counter = 1;
				// Column 1 is the id, column 2 the count; a SQL NULL reads as 0 in both.
				dto.setId(rset.getLong(counter++));
				dto.setCount(rset.getInt(counter++));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}

		}	
	}

	public class IdNameDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			IdNameDTO dto;
			try {
				dto = new IdNameDTO();
				int counter = 1;
				// Column 1 is the id, column 2 the name.
				dto.setId(rset.getLong(counter++));
				dto.setName(rset.getString(counter++));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}

		}	
	}

	public class IdStringScoreDateDataDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			IdStringScoreDateDataDTO dto;
			try {
				dto = new IdStringScoreDateDataDTO();
				int counter = 1;
				// Reads five columns in fixed order: id, string, score, timestamp, data; a NULL
				// score reads as 0.0.
				dto.setId(rset.getLong(counter++));
				dto.setString(rset.getString(counter++));
				dto.setScore(rset.getDouble(counter++));
				dto.setDate(rset.getTimestamp(counter++));
				dto.setData(rset.getString(counter++));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}

		}	
	}

	public class IntegerDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				Integer i = rset.getInt(1);
				// Returns null for SQL NULL in column 1 rather than 0.
				return rset.wasNull() ? null : new Integer(i.intValue());
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	public class LabelValueDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			LabelValueBean dto;
			try {
				dto = new LabelValueBean();
				int counter = 1;
				// The long id in column 1 becomes the value as text, so id 42 gives "42"; column 2
				// is the label.
				dto.setValue(String.valueOf(rset.getLong(counter++)));
				dto.setLabel(rset.getString(counter++));
				return dto;
			} catch (SQLException e) {
				throw new DAOException(e);
			}

		}	
	}

	public class LongDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				Long l = rset.getLong(1);
				// Returns null for SQL NULL in column 1 rather than 0.
				return rset.wasNull() ? null : new Long(l.longValue());
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}

	public class StringDAO implements ISelectDAO {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			try {
				String s = rset.getString(1);
				// A NULL column 1 is returned as null.
				return s == null ? s : new String(s);
			} catch (SQLException e) {
				throw new DAOException(e);
			}
		}
	}
}

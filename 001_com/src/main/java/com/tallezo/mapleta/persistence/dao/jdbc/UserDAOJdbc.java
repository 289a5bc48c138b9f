/*
 * Reads and writes user_profiles rows as UserDTO objects, building on GenericJdbcDAO. setQueries
 * gives the base class its select, insert, update and delete SQL. The assign* hooks bind DTO
 * fields to statement parameters, and getObjectFromResultSet reads columns back, both in the
 * column order of SELECT_FIELD_LIST. Finders and searches append a WHERE suffix to the shared
 * "SELECT … FROM user_profiles p" prefix; a suffix starting with a comma first adds more tables to
 * the FROM list. The search and count builders grow SQL fragments and a bound-value list side by
 * side, so that each ? lines up with its value.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.UserDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.useradmin.Constants;
import com.tallezo.mapleta.utilities.users.AnyAttributeStartsWithUserFilter;
import com.tallezo.mapleta.utilities.users.UserFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserDAOJdbc extends GenericJdbcDAO implements UserDAO
{

	/**
	 * getObjectFromResultSet reads columns by position in this order, id at 1 through deleted at
	 * 15. checkUserProfileColumn also splits this string on commas to get the column names it
	 * accepts, so a column added here becomes accepted there as well.
	 */
	public static final String SELECT_FIELD_LIST = " p.id, p.uid, p.givenname, p.sn, p.userpassword, p.email, p.lastlogin, p.cn, p.mi, p.student_id, p.challenge, p.response, p.disabled, p.validated, p.deleted ";
	/**
	 * The alias p is what the finder suffixes and the example-search column names such as p.uid
	 * refer to.
	 */
	private final static String SELECT_QUERY = "SELECT " + SELECT_FIELD_LIST + " FROM user_profiles p ";
	
	/**
	 * The statement inserts a row and then selects the sequence's current value, so the result
	 * read back holds the new id in column 1, where setEntityKey looks. id is left out of the
	 * column list so the database assigns it, and the 14 placeholders follow assignInsertFields'
	 * order.
	 */
	private final static String INSERT_QUERY = "INSERT INTO user_profiles"
					+ "(uid, givenname, sn, userpassword, email, lastlogin, cn, mi, student_id, challenge, response, disabled, validated, deleted)" +		
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"+
					"SELECT currval('userprofiles_id_seq')";
	
	/**
	 * There are 15 placeholders: the 14 data columns in INSERT_QUERY's order, then id for the
	 * WHERE clause, matching assignUpdateFields.
	 */
	private final static String UPDATE_QUERY = "UPDATE user_profiles SET "
					+ "uid=?, givenname=?, sn=?, userpassword=?, email=?, lastlogin=?, cn=?, mi=?, student_id=?, challenge=?, response=?,"
					+ " disabled=?, validated=?, deleted=? WHERE id=?";

	private final static String DELETE_QUERY = "DELETE FROM user_profiles WHERE id=?";

	/**
	 * The grade searches join testrecord, which can match one user many times. DISTINCT collapses
	 * those rows to one per profile.
	 */
	private final static String SELECT_DISTINCT_QUERY = "SELECT DISTINCT " + SELECT_FIELD_LIST + " FROM user_profiles p ";

	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}
	
	/**
	 * Column 1 of the result set is the id returned by the currval select that follows the insert
	 * in INSERT_QUERY.
	 */
	protected void setEntityKey(Object obj, ResultSet results) throws DAOException {
		UserDTO dto = checkEntity(obj, UserDTO.class);
		try {
			dto.setId(results.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	
	
	/**
	 * Only a positive id counts as stored, so a DTO whose id is still 0 is treated as not
	 * persistent.
	 */
	protected Boolean isPersistent(Object obj) throws DAOException {
		UserDTO dto = checkEntity(obj, UserDTO.class);
		if (dto.getId() > 0)
			return true;
		return false;		
	}

	/**
	 * Only the id is bound, starting at the caller's paramIndex; the method returns whatever
	 * setParams returns for that position.
	 */
	protected int assignKeyFields(PreparedStatement stmt, Object obj, int paramIndex) 
			throws DAOException 
	{
		UserDTO dto = checkEntity(obj, UserDTO.class);
		try {
			return setParams(stmt, paramIndex, new Object[]{dto.getId()});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * The value order must match the column list of INSERT_QUERY. Any failure while binding is
	 * wrapped in a DAOException.
	 */
	protected int assignInsertFields(PreparedStatement stmt, Object obj) throws DAOException {
		UserDTO dto = checkEntity(obj, UserDTO.class);	
		try {
			return setParams(stmt, 1, new Object[]{dto.getUid(), dto.getGivenName(), dto.getSn(),
					dto.getUserPassword(), dto.getEmail(), dto.getLastLogin(), dto.getCn(),
					dto.getMi(), dto.getStudentID(), dto.getChallenge(), dto.getResponse(),
					dto.getDisabled(), dto.getValidated(), dto.getDeleted()});
			
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object obj) 
			throws DAOException 
   {
		UserDTO dto = checkEntity(obj, UserDTO.class);	
		try {
			// These are the same 14 values as the insert, with id appended last for "WHERE id=?".
			return setParams(stmt, 1, new Object[]{dto.getUid(), dto.getGivenName(), dto.getSn(), 
					dto.getUserPassword(), dto.getEmail(), dto.getLastLogin(), dto.getCn(), 
					dto.getMi(), dto.getStudentID(), dto.getChallenge(), dto.getResponse(),
					dto.getDisabled(), dto.getValidated(), dto.getDeleted(), dto.getId()});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rs) 
			throws DAOException 
	{
		UserDTO dto = new UserDTO();
		try {
			// colNum advances after every read, so the order of these setters must follow
			// SELECT_FIELD_LIST exactly. lastlogin goes through the base class's getTimestamp, and
			// the three flag columns are read as shorts.
			int colNum = 1;
			dto.setId(rs.getLong(colNum++));
			dto.setUid(rs.getString(colNum++));
			dto.setGivenName(rs.getString(colNum++));
			dto.setSn(rs.getString(colNum++));
			dto.setUserPassword(rs.getString(colNum++));
			dto.setEmail(rs.getString(colNum++));
			dto.setLastLogin(getTimestamp(rs, colNum++));
			dto.setCn(rs.getString(colNum++));
			dto.setMi(rs.getString(colNum++));
			dto.setStudentID(rs.getString(colNum++));
			dto.setChallenge(rs.getString(colNum++));
			dto.setResponse(rs.getString(colNum++));
			dto.setDisabled(rs.getShort(colNum++));
			dto.setValidated(rs.getShort(colNum++));
			dto.setDeleted(rs.getShort(colNum++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public UserDTO validateLogin(long userId, String password) throws DAOException {
		// Both the id and the password are compared for equality inside SQL, so a single row must
		// match both values.
		return (UserDTO) findOneWhere(" WHERE id=? and userpassword=? ", new Object[] { userId, password });
	}

	public UserDTO findByID(long id) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE id=? ", new Object[]{id});
	}
	
	public UserDTO findByStudentId(String name) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE student_id=? ", new Object[]{name});
	}
	
	public UserDTO findByEmail(String email) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE email=? ", new Object[]{email});
	}

	public UserDTO findByUid(final String uid) throws DAOException {
		return (UserDTO) findOneWhere(" WHERE uid=? ", new Object[]{uid});
	}
	
	public UserDTO findByUid(final String uid, boolean caseSensitive) throws DAOException {
		if( caseSensitive ) {
			return findByUid( uid );
		} else{
			// Both sides are lowered before comparing, so an argument of "JSmith" matches a stored
			// "jsmith".
			return (UserDTO) findOneWhere(" WHERE lower(uid)=lower(?) ", new Object[]{uid});
		}
	}

	/*
	 * Returns a List of Users whose uid, given name, surname or student id starts with the startsWith String.
	 * enabled may have the following values:
	 * 		null - means get all users
	 * 		true - means get only users with USER_SEARCH_DELETED_FILTER.ACTIVE 
	 * 		false - means get only users with USER_SEARCH_DELETED_FILTER.DELETE
	 */
	public List<UserDTO> getUsersStartingWith(String startsWith, Boolean enabled) throws DAOException {
		// The prefix becomes a LIKE pattern; for example, "sm" becomes "sm%", which matches
		// "smith" in any of the four columns. Any % or _ inside startsWith also acts as a
		// wildcard.
		String search = startsWith + "%";
		String querySuffix =   " WHERE (uid LIKE ? OR givenname LIKE ? OR sn LIKE ? OR student_id LIKE ?) ";
		Short enabledShort = null;
		if( enabled == null ) {
			//find all
			enabledShort = null;
		} else if( enabled ) {
			// The enum ordinal is turned into a Short by way of its string form, and is then
			// compared against the deleted column.
			enabledShort = new Short(String.valueOf(Constants.USER_SEARCH_DELETED_FILTER.ACTIVE.ordinal()));
		} else {
			enabledShort = new Short(String.valueOf(Constants.USER_SEARCH_DELETED_FILTER.DELETE.ordinal()));
		}
		
		if (enabledShort != null) {
			// The deleted value is bound after the four search patterns, matching the position of
			// the appended "AND deleted=?".
			querySuffix = querySuffix + " AND deleted=? ";
			return (List<UserDTO>) findListWhere( querySuffix, new Object[]{search, search, search, search, enabledShort });		
		} else {
			return (List<UserDTO>) findListWhere(querySuffix, new Object[]{search, search, search, search});		
		}
	}
	
	/**
	 * Use the UserDTO members to do a 'search by example'.
	 * @param ud
	 * @param matchCase
	 * @param queryMode match types: EXACT, ANYWHERE, START, END
	 */
	public List<UserDTO> getUsersByExample(final UserDTO ud, boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException {
		final List<String> conditions = new ArrayList<String>();
		// Each field's value goes into the condition text through getExampleCondition. That is why
		// findListWhere below receives an empty parameter array.
		getExampleConditionsForUser(ud, matchCase, queryMode, conditions);
		
		// addAndExampleConditions joins the collected conditions, and normalizeWhereClause turns
		// the result into the suffix appended to SELECT_QUERY.
		final String clause = normalizeWhereClause(addAndExampleConditions(conditions));
		final List<UserDTO> retVal = findListWhere(clause, new Object[]{});	
		return retVal;
	}
	
	/**
	 * Adds a condition for each text field the example sets.
	 */
	private void getExampleConditionsForUser(final UserDTO ud, boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode, final List<String> conditions) {
		// Only the seven text fields take part. id, lastlogin, password, challenge, response and
		// the three flag columns are never matched.
		conditions.add(getExampleCondition("p.uid", ud.getUid(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.givenname", ud.getGivenName(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.sn", ud.getSn(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.mi", ud.getMi(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.cn", ud.getCn(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.email", ud.getEmail(), matchCase, queryMode));
		conditions.add(getExampleCondition("p.student_id", ud.getStudentID(), matchCase, queryMode));
	}

	public List<UserDTO> findByName(String givenName, String sn) throws DAOException {
		// Both names are used as prefixes. Because of string concatenation, a null argument
		// becomes the literal prefix "null%".
		return findListWhere(" WHERE givenname LIKE ? AND sn LIKE ? ", new Object[] { givenName + "%", sn + "%" });
	}

	public List<UserDTO> userSearch(
			final Map<String, Object> exactMap,
			final Map<String, String> anywhereMap,
			final Map<String, String> startMap,
			final Map<String, String> endMap) throws DAOException 
	{
		final List<String> conditions = new ArrayList<String>();
		// Map keys are used as column expressions in the condition text. Exact values are cast to
		// String, so a non-String value throws ClassCastException. Every mode here passes
		// matchCase=false.
		for (final Map.Entry<String, Object> es : exactMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), (String)es.getValue(), false, DAOManagerConstants.QUERY_MODE.EXACT));
		}
		for (final Map.Entry<String, String> es : anywhereMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.ANYWHERE));
		}
		for (final Map.Entry<String, String> es : startMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.START));
		}
		for (final Map.Entry<String, String> es : endMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.END));
		}
		// Conditions from all four maps are joined into one clause, in the order exact, anywhere,
		// start, end.
		final String clause = normalizeWhereClause(addAndExampleConditions(conditions));
		final List<UserDTO> retVal = findListWhere(clause, new Object[]{});
		return retVal;
	}
	
	public List<Long> userIdSearch(
			final Map<String, Object> exactMap,
			final Map<String, String> anywhereMap,
			final Map<String, String> startMap,
			final Map<String, String> endMap ) throws DAOException
	{
		final List<String> conditions = new ArrayList<String>();
		for (final Map.Entry<String, Object> es : exactMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), (String)es.getValue(), false, DAOManagerConstants.QUERY_MODE.EXACT));
		}
		for (final Map.Entry<String, String> es : anywhereMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.ANYWHERE));
		}
		for (final Map.Entry<String, String> es : startMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.START));
		}
		for (final Map.Entry<String, String> es : endMap.entrySet()) {
			conditions.add(getExampleCondition (es.getKey(), es.getValue(), false, DAOManagerConstants.QUERY_MODE.END));
		}
		final String clause = normalizeWhereClause(addAndExampleConditions(conditions));
		// The conditions are built exactly as in userSearch, but only ids are selected, and
		// LongDAO maps each row to a Long.
		final List<Long> retVal = selectListWhere(new BaseJdbcDAO.LongDAO(), 
				"SELECT id FROM user_profiles p ", clause, new Object[]{});
		return retVal;
	}

	public List<UserDTO> findDeleted() throws DAOException {
		// deleted is stored as a short flag: 1 here, 0 in findActive. The cast keeps the bound
		// value a Short.
		return (List<UserDTO>) findListWhere(" WHERE deleted=? ", new Object[]{(short) 1});
	}
	
	public List<UserDTO> findActive() throws DAOException {
		return (List<UserDTO>) findListWhere(" WHERE deleted=? ", new Object[]{(short) 0});
	}

	public List<UserDTO> findAllUsers(long classId) throws DAOException {
		// The comma join to user_classes restricts results to non-deleted profiles enrolled in
		// classId.
		return (List<UserDTO>) findListWhere(" , user_classes u WHERE p.deleted = 0 AND u.userid=p.id AND u.classid=? ", new Object[]{classId});		
	}
	
	public UserDTO findProfileInClass(String uid, long classId, int role) throws DAOException {
		// Matches on uid, class and role together. The int role is bound as a short.
		return (UserDTO) findOneWhere(" , user_classes u WHERE p.deleted=0 AND u.userid=p.id AND p.uid=? AND u.classid=? AND u.roleid=? ", new Object[]{uid, classId, (short) role});
	}

	public String getSessionIdById(long id) throws DAOException {
		// StringDAO maps the single sessionid column. The prefix and the suffix are joined to form
		// the query.
		return (String) selectOneWhere(new StringDAO(), "SELECT sessionid FROM user_profiles ", " WHERE id=? ", new Object[]{id});
	}

	public void setSessionClassId(long id, long classId) throws DAOException {
		// The values are bound in placeholder order: classId first, then id.
		update("UPDATE user_profiles SET sessionclassid=? WHERE id=?", classId, id);
	}

	/**
	 * Also stores the session id the profile holds, which the one-session-per-user check reads.
	 */
	@Override
	public void save(Object obj) throws DAOException {
		// super.save runs first so the profile row exists before its sessionid is written. A null
		// session id leaves the stored column unchanged.
		super.save(obj);
		UserDTO dto = checkEntity(obj, UserDTO.class);
		if (dto.getSessionId() != null)
			update("UPDATE user_profiles SET sessionid=? WHERE id=?", dto.getSessionId(), dto.getId());
	}

	public List<UserDTO> findUsersByRole(long classId, short roleId) throws DAOException {
		return (List<UserDTO>) findListWhere(" , user_classes u WHERE p.deleted = 0 AND u.userid=p.id AND u.classid=? AND u.roleid=? ", new Object[]{classId, roleId});		
	}
	
	public List<UserDTO> findUsersByRole(long classId, List<Short> roleIds) throws DAOException {
	    // With no role ids the method returns an empty list without querying. Unlike
	    // findActiveUsersByRole, this variant does not exclude deleted profiles.
	    if( roleIds.isEmpty() ) {
	    	return new ArrayList<UserDTO>();
	    }
		return (List<UserDTO>) findListWhere(" , user_classes u WHERE u.userid=p.id AND u.classid=? AND u.roleid IN "+createInCondition(roleIds.toArray()), new Object[]{classId});		
	}
	
	public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roleIds) throws DAOException {
		if( roleIds.isEmpty() ) {
			return new ArrayList<UserDTO>();
		}
		return findListWhere(" , user_classes u WHERE p.deleted=0 AND u.userid=p.id AND u.classid=? AND u.roleid IN "+createInCondition(roleIds.toArray()), new Object[]{classId});		
	}
	
	@Override
	public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roleIds, UserFilter userFilter) throws DAOException 
	{
		// Only an AnyAttributeStartsWithUserFilter adds name matching. An empty filter, or any
		// other filter type, falls back to the unfiltered role query.
		if( userFilter.isEmpty() || !(userFilter instanceof AnyAttributeStartsWithUserFilter) ) {
			return findActiveUsersByRole( classId, roleIds );
		}
		
		if( roleIds.isEmpty() ) {
			return new ArrayList<UserDTO>();
		}
		// One LIKE value is bound four times, once each for sn, givenname, uid and student_id,
		// right after classId. Both sides are lowered, so the match ignores case.
		final String sqlLikeValue = userFilter.getSqlLikeValue();
		return findListWhere( 
				" , user_classes u WHERE p.deleted=0 AND u.userid=p.id AND u.classid=? AND"
				+" ( lower(p.sn) like lower(?) OR lower(p.givenname) like lower(?) OR lower(p.uid) like lower(?) OR lower(p.student_id) like lower(?) )"
				+ "AND u.roleid IN "+createInCondition(roleIds.toArray()), 
				
				new Object[]{
						classId, sqlLikeValue, sqlLikeValue, sqlLikeValue, sqlLikeValue		
		});
	}

	@SuppressWarnings("unchecked")
	public List<UserDTO> getUsersWhoAttemptedAssignment(
			long externalAssignmentId, long classId) throws DAOException 
	{
		// Joins external_testrecord on user, external assignment and class. It applies no
		// deleted-flag check.
		return (List<UserDTO>) findListWhere(", external_testrecord e WHERE e.userid=p.id AND e.externalassignmentid=? AND e.classid=? ", new Object[]{externalAssignmentId, classId});
	}

	public List<UserDTO> findUsersWithGrades(long classId, Long[] asgnIds, List<Short> roleIds, UserFilter userFilter,  
			 Long start,
			 Long end,
			 Boolean active,
			 Boolean fullyGraded) throws DAOException
	{
		// The role and assignment IN lists are written into the SQL by createInCondition, so they
		// add no bound values. Only classId, the filter, the dates, active and fullyGraded fill
		// conditions, in the same order their ? marks appear in the final query.
		String assignmentsInCondition = "";
		String rolesInCondition = "";
		String filterCondition = "";
		String dateCondition = "";
		String activeCondition = "";
		final List<Object> conditions = new ArrayList<Object>();
		conditions.add( classId);
		
		// With no roles there is nothing to match, so the method returns an empty list before any
		// SQL is built.
		if (roleIds == null || roleIds.isEmpty()) {
			return new ArrayList<UserDTO>();
		}
		
		rolesInCondition = " AND r.roleid IN " + createInCondition(roleIds.toArray());
		if( asgnIds != null && asgnIds.length > 0 ) {
			assignmentsInCondition = " AND t.assignmentid IN " + createInCondition( asgnIds );
		} 
		
		if( !userFilter.isEmpty() ) {
			String filterVal = userFilter.getSqlLikeValue();			
			filterCondition = " AND (lower(p.sn) LIKE LOWER(?) OR LOWER(p.givenname) LIKE LOWER(?) OR LOWER(p.uid) LIKE LOWER(?) OR LOWER(student_id) LIKE LOWER(?))";
			// filter parameters follow t.classid=? and precede the date parameters in the query
			conditions.add( filterVal );
			conditions.add( filterVal );
			conditions.add( filterVal );
			conditions.add( filterVal );
		} 
		
		// start and end are epoch milliseconds and must be non-null, since they are unboxed; 0
		// means no bound. For example, start=1000 with end=0 binds Date(1000) and adds only
		// "t.start >= ?".
		boolean isDateSpecified = start != 0 || end != 0;
		if( isDateSpecified ) {
			if( start != 0 ) {
				conditions.add( new Date(start));
				dateCondition = dateCondition + " AND t.start >= ? ";
			} 
			if ( end != 0 ) {
				conditions.add( new Date(end));
				dateCondition = dateCondition + " AND t.start < ? ";
			}
		}
		
		// A null active or fullyGraded adds no condition. Otherwise the Boolean is bound after any
		// date values.
		if( active != null ) {
			conditions.add( active );
			activeCondition = activeCondition + " AND active=? ";
		}
		
		if( fullyGraded != null ) {
			conditions.add( fullyGraded );
			activeCondition = activeCondition + " AND fullygraded=? ";
		}

		// The joins tie each profile to its testrecord rows and to user_classes rows for the same
		// class. DISTINCT returns each user once, however many records match.
		return selectListWhere ( SELECT_DISTINCT_QUERY, 
				", user_classes r, testrecord t WHERE t.userid=p.id"
				+ " AND 	r.userid=p.id"
				+ " AND 	r.classid=t.classid"	
				+ " AND 	p.deleted=0"
				+ " AND 	t.classid=? "+
				  assignmentsInCondition+
				  rolesInCondition+
				  filterCondition+
				  dateCondition+
				  activeCondition
				  ,
				  conditions.toArray()
		);

	}
	
	@SuppressWarnings("unchecked")
	public List<UserDTO> findUsersWithGradesInAssignment( long asgnId, long classId ) throws DAOException {
		// Only active test records for this assignment and class count, and deleted profiles are
		// excluded.
		return selectListWhere(SELECT_DISTINCT_QUERY, 
			 " , testrecord t WHERE "
				+"t.userid = p.id AND "
				+"p.deleted=0 AND "
				+"t.active=TRUE AND "
				+"t.assignmentid=? AND "
				+"t.classid=? ",
				new Object[]{asgnId, classId});
	}

	public List<UserDTO> findByIds(Long[] ids) throws DAOException {
		// The ids are written into the IN list, so no values are bound.
		return findListWhere(" WHERE p.id IN "+createInCondition(ids), new Object[]{});
	}

	public int updateDeletedByIds(Long[] ids, short deleted) throws DAOException {
		// deleted is the only bound value, and the ids are inlined. The method returns the number
		// of rows the update changed.
		return update("UPDATE user_profiles set deleted=? WHERE id IN "+createInCondition(ids), new Object[]{deleted});
	}

	public List<UserDTO> findNonUniqueProfiles(String uid, String studentId, String email) throws DAOException {
		// Finds other profiles, those with a different uid, that share the given student id or
		// email.
		return findListWhere(" WHERE uid != ? AND (student_id=? OR email=?) ", new Object[]{uid, studentId, email});
	}

	/** loginField must name a column of user_profiles.
	 * 
	 */
	public UserDTO findByLoginField(final String loginField, final String value) throws DAOException {
		// loginField is placed directly into the SQL text, so any name that is not a listed column
		// is rejected with a DAOException first.
		checkUserProfileColumn(loginField);
		return (UserDTO) findOneWhere(" WHERE " + loginField + "=? ", new Object[] { value });
	}

	private static void checkUserProfileColumn(final String name) throws DAOException {
		if (name != null) {
			// For example, the piece " p.uid" trims to "p.uid", with the column part "uid". A name
			// passes if it equals either form, ignoring case. A null or unknown name reaches the
			// throw below.
			for (final String field : SELECT_FIELD_LIST.split(",")) {
				final String qualified = field.trim();
				final String column = qualified.substring(qualified.indexOf('.') + 1);
				if (qualified.equalsIgnoreCase(name) || column.equalsIgnoreCase(name)) {
					return;
				}
			}
		}
		throw new DAOException(new IllegalArgumentException("Unknown user profile column: " + name));
	}

	public boolean isProfileExist(String fieldName, String login) throws DAOException {
		checkUserProfileColumn(fieldName);
		// The whole query sits in the prefix and the suffix is empty. A non-null result means at
		// least one row matched.
		Integer result = selectOneWhere(new BaseJdbcDAO.IntegerDAO(), "SELECT 1 FROM user_profiles WHERE " + fieldName + " = ? ", "", new Object[] { login });
		if (result != null) {
			return true;
		}
		return false;
	}

	public boolean isProfileExist(long id) throws DAOException {
		// A non-null result from "SELECT 1" means a row with this id exists.
		Integer result = selectOneWhere(new BaseJdbcDAO.IntegerDAO(), "SELECT 1 FROM user_profiles WHERE id=?", "", new Object[]{id});
		if (result != null) {
			return true;
		}
		return false;
	}

	public List<String> findUidsByIdsInClass(Long[] userIds, long classId) throws DAOException {
		// The full query is in the prefix, with the id list inlined. classId is the only bound
		// value.
		return selectListWhere(new BaseJdbcDAO.StringDAO(), "SELECT p.uid FROM user_profiles p, user_classes u WHERE u.userid=p.id AND u.classid=? AND p.id IN " + createInCondition(userIds), "", new Object[]{classId});
	}
	
	public int countActiveUsersByRole(long classId, List<Short> roleIds, UserFilter userFilter) throws DAOException 
	{
		// This mirrors the filtered findActiveUsersByRole. COUNT(DISTINCT p.id) counts a user
		// holding several matching roles only once.
		if( userFilter.isEmpty() || !(userFilter instanceof AnyAttributeStartsWithUserFilter) ) {
			return countActiveUsersByRole( classId, roleIds );
		}
		
		if( roleIds.isEmpty() ) {
			return 0;
		}
		
		final String sqlLikeValue = userFilter.getSqlLikeValue();
		
		return getInt("SELECT COUNT(DISTINCT p.id) " +
					  "FROM user_profiles p, user_classes u " +
					  "WHERE p.deleted=0 " +
					  "AND u.userid=p.id " +
					  "AND u.classid=? " +
					  "AND"
				+" ( lower(p.sn) like lower(?) OR lower(p.givenname) like lower(?) OR lower(p.uid) like lower(?) OR lower(p.student_id) like lower(?) )" +
					  "AND u.roleid IN " +
				createInCondition(roleIds.toArray()),
				new Object[]{classId, sqlLikeValue, sqlLikeValue, sqlLikeValue, sqlLikeValue		
		});
	}

	public int countActiveUsersByRole(long classId, List<Short> roleIds) throws DAOException {
		if( roleIds.isEmpty() ) {
			return 0;
		}
		
		// An empty role list returns 0 without a query; otherwise this counts distinct non-deleted
		// users in the class with any of the roles.
		return getInt("SELECT COUNT(DISTINCT p.id) " +
						  "FROM user_profiles p, user_classes u " +
						  "WHERE p.deleted=0 " +
						  "AND u.userid=p.id " +
						  "AND u.classid=? " +
						  "AND u.roleid IN " +
					createInCondition(roleIds.toArray()),
					new Object[]{classId}
			);
	}

	public int countUsersWithGrades(long classId, Long[] asgnIds, List<Short> roleIds, UserFilter userFilter,  
			Long start, Long end, Boolean active, Boolean fullyGraded) throws DAOException {
		// This builds the same clauses and parameter order as findUsersWithGrades, so the two must
		// change together for the count to agree with the list.
		String assignmentsInCondition = "";
		String rolesInCondition = "";
		String filterCondition = "";
		String dateCondition = "";
		String activeCondition = "";
		final List<Object> conditions = new ArrayList<Object>();
		conditions.add( classId);
		
		if( roleIds == null || roleIds.isEmpty() ) {
			return 0;
		}
		
		rolesInCondition = " AND r.roleid IN " + createInCondition(roleIds.toArray());
		if( asgnIds != null && asgnIds.length > 0 ) {
			assignmentsInCondition = " AND t.assignmentid IN " + createInCondition( asgnIds );
		} 
		
		if( !userFilter.isEmpty() ) {
			String filterVal = userFilter.getSqlLikeValue();			
			filterCondition = " AND (lower(p.sn) LIKE LOWER(?) OR LOWER(p.givenname) LIKE LOWER(?) OR LOWER(p.uid) LIKE LOWER(?) OR LOWER(student_id) LIKE LOWER(?))";
			// filter parameters follow t.classid=? and precede the date parameters in the query
			conditions.add( filterVal );
			conditions.add( filterVal );
			conditions.add( filterVal );
			conditions.add( filterVal );
		} 
		
		boolean isDateSpecified = start != 0 || end != 0;
		if( isDateSpecified ) {
			if( start != 0 ) {
				conditions.add( new Date(start));
				dateCondition = dateCondition + " AND t.start >= ? ";
			} 
			if ( end != 0 ) {
				conditions.add( new Date(end));
				dateCondition = dateCondition + " AND t.start < ? ";
			}
		}
		
		if( active != null ) {
			conditions.add( active );
			activeCondition = activeCondition + " AND active=? ";
		}
		
		if( fullyGraded != null ) {
			conditions.add( fullyGraded );
			activeCondition = activeCondition + " AND fullygraded=? ";
		}

		// The joins and conditions equal findUsersWithGrades', and counting distinct profile ids
		// gives the size of that method's result.
		return getInt(
				" SELECT COUNT(DISTINCT p.id)" +
				" FROM user_profiles p, user_classes r, testrecord t" +
				" WHERE t.userid=p.id" +
				" AND 	r.userid=p.id" +
				" AND 	r.classid=t.classid" +
				" AND 	p.deleted=0" +
				" AND 	t.classid=? "+
				  assignmentsInCondition+
				  rolesInCondition+
				  filterCondition+
				  dateCondition+
				  activeCondition
				  ,
				  conditions.toArray()
				);
	}
}

/*
 * Builds and runs the SQL queries behind gradebook reports: class, assignment, question-group,
 * student and per-question grades, their averages, per-item statistics, external grades and
 * attempt counts. Most report methods start from a shared builder that joins testrecord,
 * user_profiles, assignment and classes, and narrows the rows by the filters in a ClauseBean. Each
 * builder appends to the query text and adds bound values to a conditions list in the same order
 * as their placeholders. A resultType code picks the row ordering, and ObjectArrayDAO turns each
 * row into an Object array read by column position, so each width passed to it matches its select
 * list.
 */
package com.tallezo.mapleta.gbk.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.persistence.dao.GbkDAO;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectArrayDAO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to report data in a JDBC data store.
 */
public class GbkDAOJdbc extends BaseJdbcDAO implements GbkDAO {
    /**
     * Seven user columns shared by the select lists and the group by clauses; adding or removing
     * one shifts every later column position and changes the width each ObjectArrayDAO below must
     * read.
     */
    private static final String USER_PROFILE =
        " u.id, u.givenname, u.mi, u.sn, u.uid, u.email, u.student_id ";
        
    /**
     * Seventeen columns: five attempt fields, the seven user columns, then assignment id and name,
     * attempt id, class id and name.
     */
    private static final String SELECT_CLASS_GRADES =
        "SELECT t.score, t.start, t.active, t.duration, t.externaldata," +
        USER_PROFILE + ", a.id, a.name, t.id, c.cid, c.name ";
    
    /**
     * Fourteen columns. It is meant for a group by on user, assignment and class, so avg(t.score)
     * and count(*) cover all attempts of one user on one assignment in one class.
     */
    private static final String SELECT_AVERAGE_CLASS_GRADES =
    "SELECT avg(t.score)," + USER_PROFILE + ", a.id, a.name, 0, c.cid, c.name, count(*) ";
    
    /**
     * Eighteen columns per question group of one attempt: the weighted grade sum, the number of
     * answer items in the group, and the weighting sum come first.
     */
    private static final String SELECT_ASSIGNMENT_GRADES =
    	"SELECT asi.questiongroup, sum(asi.grade*asi.weighting), count(t.id), sum(asi.weighting), " +
    	"t.id, t.score, t.start, t.active, t.duration, " + USER_PROFILE + " , c.cid, c.name";
    
    /**
     * Eleven columns: question group, average weighted grade, seven user columns, class id and
     * name.
     */
    private static final String SELECT_AVERAGE_ASSIGNMENT_GRADES =
    "SELECT asi.questiongroup, avg(asi.grade*asi.weighting), " + USER_PROFILE + " , c.cid, c.name";

    /**
     * Eighteen columns with one row per answer item, carrying its weighted grade and its raw
     * weighting.
     */
    public static final String SELECT_QGROUP_GRADES =
        "select asi.question, asi.questiongroup, asi.questionref, asi.grade*asi.weighting, " +
        "asi.weighting, t.id, t.start, t.active, t.duration, " + USER_PROFILE + " , c.cid, c.name";
        
    /**
     * Thirteen columns. Multiplying the weighting by 1.0 makes the averaged value non-integer
     * arithmetic before avg is applied.
     */
    public static final String SELECT_AVERAGE_QGROUP_GRADES =
        "select asi.questiongroup, asi.questionref, avg(asi.grade*asi.weighting), avg(asi.weighting*1.0), " + USER_PROFILE + " , c.cid, c.name";
    
    /**
     * Eighteen columns; getStudentGrades reads all of them, while getBestStudentReport reads only
     * the first nine, t.id through a.name.
     */
    public static final String SELECT_STUDENT_GRADES =
        "select t.id, t.score, t.start, t.duration, t.active, t.fullygraded, t.remoteaddress, a.id, a.name, " +
        USER_PROFILE + ", c.cid, c.name";
    
    /**
     * Fourteen columns; active and fullyGraded are selected and grouped, so one user's averages
     * split by those two flags.
     */
    public static final String SELECT_AVERAGE_STUDENT_GRADES =
        "select avg(t.score), a.id, a.name, t.active, t.fullyGraded, " +
        USER_PROFILE + ", c.cid, c.name";
    
    /**
     * Twenty-three columns, ending with a.id after the user columns; getQuestionDetails reads
     * exactly that many.
     */
    private static final String SELECT_QUESTION_DETAILS =
        "SELECT i.question, i.testrecordid, i.questionindex, i.grade, " + 
        "i.weighting, i.searchableresponsestring, i.serializedresponse, " +
        "i.serializedversion, i.comment, " +
        "t.start, t.duration, t.active, t.score, c.cid, c.name, " + USER_PROFILE +
        ",a.id";
    
    /**
     * Nine columns used by getStudentReport: assignment name and id, question group name and id,
     * test record, group number, then sums of grades, item weightings and group weightings.
     */
    public static final String SELECT_STUDENT_REPORT =
        "select a.name, a.id, aqg.name, aqg.id, asi.testrecordid, asi.questiongroup, sum(asi.grade), sum(asi.weighting), sum(aqg.weighting) ";
    
    /**
     * Eight columns; the user table is aliased p here, so the user-field filter is built with that
     * alias.
     */
    private static final String SELECT_QUESTION_STATISTICS =
        "SELECT p.id, a.id, t.id, t.score, t.start, i.questiongroup, i.questionref, i.grade ";
    
    /**
     * Same eight columns as the statistics query plus the response text and question type, ten in
     * all.
     */
    private static final String SELECT_QUESTION_STATISTIC_RESPONSES =
        "SELECT p.id, a.id, t.id, t.score, t.start, i.questiongroup, i.questionref, i.grade, i.searchableresponsestring, i.questiontype ";
    
    /**
     * A complete query with its own FROM and WHERE, so callers append only further AND filters and
     * an order clause; it yields nine columns.
     */
    public static final String SELECT_USERS_IN_CLASS =
        "select  u.id, u.givenname, u.mi, u.sn, u.uid, u.email, u.student_id " +
        " ,c.cid, c.name from user_profiles u, user_classes uc, classes c where uc.userid=u.id and uc.classid=c.cid and u.deleted=0 ";
    
    /**
     * Sixteen columns from the external-grade tables; the first column is the external assignment
     * id negated in SQL.
     */
    public static final String SELECT_EXTERNAL_GRADES =
        "select -ea.id, et.score, et.passingscore, et.date, ea.name, ea.weighting, ea.totalpoints, " + 
        USER_PROFILE + ", c.cid, c.name";

    /**
     * Row mapper handed to selectListWhere; it holds only the column count, so one instance per
     * call reads a fixed number of leading columns from every row.
     */
    public class ObjectArrayDAO implements ISelectArrayDAO{
        private int numberOfObjects;
        public ObjectArrayDAO(int numberOfObjects){
            this.numberOfObjects = numberOfObjects;
        }
        /**
         * Reads columns 1 to numberOfObjects into array slots 0 to n-1, since JDBC column indexes
         * start at 1; for n = 9, slot 8 receives column 9. Columns beyond n are ignored.
         */
        public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException {
            Object array[] = new Object[numberOfObjects];
            int counter = 1;
            try{
                for(int index = 0; index < array.length; index++){
                    array[index] = rset.getObject(counter++);
                }
                return array;
            }catch(Exception e){
                throw new DAOException(e);
            }
        }
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getExternalGrades(ClauseBean)
     */
    public List<Object[]> getExternalGrades(ClauseBean clauseBean) throws DAOException {
        // Collects bound values for the placeholders; the IN lists are produced by
        // createInCondition without this list.
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        
        queryString.append(SELECT_EXTERNAL_GRADES);
        queryString.append(" from external_testrecord et, external_assignment ea, user_profiles u, user_classes uc, classes c ");
        queryString.append(" WHERE u.id=et.userid and uc.classid=ea.classid and uc.classid=c.cid and uc.userid=et.userid and ea.id=et.externalassignmentid ");
        
        // Three IN filters restrict rows to the requested external assignments, the requested
        // roles, and the requested classes.
        queryString.append(" AND ea.id IN ");
        queryString.append(createInCondition(clauseBean.getExternalIds()));
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND uc.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        
        // Date limits here apply to the external record's date, not to an attempt start time; the
        // user filter follows so its four values come after any date values.
        processDates("et.date", queryString, clauseBean, conditions);
        processUserField("u", queryString, clauseBean, conditions);
        
        // Sixteen matches the SELECT_EXTERNAL_GRADES column count.
        return selectListWhere(new ObjectArrayDAO(16), queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getUsersInClass(ClauseBean)
     */
    public List<Object[]> getUsersInClass(ClauseBean clauseBean) throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        
        // SELECT_USERS_IN_CLASS already ends inside its WHERE clause, so each appended filter
        // begins with AND.
        queryString.append(SELECT_USERS_IN_CLASS);
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND uc.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        
        processUserField("u", queryString, clauseBean, conditions);
        
        // Ordering by user and then class keeps all memberships of one user adjacent in the result
        // list.
        queryString.append(" order by u.id, c.cid");
        
        return selectListWhere(new ObjectArrayDAO(9), queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * Shared FROM and WHERE for the class-grade queries: it starts with the given select list and
     * returns unterminated text, so the caller can add group by and order by. It also fills
     * conditions, and the caller must bind them in this order.
     */
    private String buildClassQuery(String select, ClauseBean clauseBean, ArrayList<Object> conditions) {
        StringBuffer queryString = new StringBuffer();
        queryString.append(select);
        queryString.append(" FROM testrecord t, user_profiles u, assignment a, user_classes uc, classes c ");
        queryString.append(" WHERE t.userid=u.id AND t.assignmentid=a.id AND uc.userid=u.id AND uc.classid=t.classid AND c.cid=t.classid ");
        queryString.append(" AND u.deleted=0 ");
        
        // The active and fullygraded values from the bean go through addAndEq with the conditions
        // list, ahead of the date and user values, matching their place in the text.
        queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
        queryString.append(" AND t.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND a.id IN ");
        queryString.append(createInCondition(clauseBean.getAssignmentids()));
        
        processDates("t.start", queryString, clauseBean, conditions);
        processUserField("u", queryString, clauseBean, conditions);
        
        return queryString.toString();
    }

	/**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getClassGrades(ClauseBean, int)
     */
	public List<Object[]> getClassGrades(ClauseBean clauseBean, int resultType) throws DAOException {
	    ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildClassQuery(SELECT_CLASS_GRADES, clauseBean, conditions));
	    // Codes 3 and 6 give the oldest attempt first, and codes 2 and 5 give the newest. Any
	    // other value falls to the default.
	    switch (resultType) {
	    // oldest attempts first
	    case 3:
	    case 6:
	        queryString.append(" order by u.id asc, t.classid asc, a.id asc, t.start asc");
	        break;
	    // newest attempts first
	    case 2:
	    case 5:
	        queryString.append(" order by u.id asc, t.classid asc, a.id asc, t.start desc");
	        break;
	    // best score first
	    default:
	        // Among equal scores the newer attempt comes first.
	        queryString.append(" order by u.id asc, t.classid asc, a.id asc, t.score desc, t.start desc");
	        break;
	    }	        
        // Seventeen matches SELECT_CLASS_GRADES.
        return selectListWhere(new ObjectArrayDAO(17), queryString.toString(), "", conditions.toArray());
	}
	
	/**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getAverageClassGrades(ClauseBean)
     */
	public List<Object[]> getAverageClassGrades(ClauseBean clauseBean) throws DAOException {
	    ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildClassQuery(SELECT_AVERAGE_CLASS_GRADES, clauseBean, conditions));
	    // Every non-aggregated column of the select list is grouped, giving one row per user,
	    // assignment and class; three attempts of one user yield one row with their mean score and
	    // a count of 3.
	    queryString.append(" group by " + USER_PROFILE + ", a.id, a.name, c.cid, c.name ");
	    queryString.append(" order by u.id asc, c.cid asc, a.id asc");
        // Fourteen matches SELECT_AVERAGE_CLASS_GRADES.
        return selectListWhere(new ObjectArrayDAO(14), queryString.toString(), "", conditions.toArray());
	}
	
    /**
     * Same filters as buildClassQuery, with answersheetitem joined by test record id, so each
     * attempt contributes one row per answer item before grouping.
     */
    private String buildAssignmentQuery(String select, ClauseBean clauseBean, ArrayList<Object> conditions) {
        StringBuffer queryString = new StringBuffer();
        queryString.append(select);
        queryString.append(" FROM answersheetitem asi, testrecord t, user_profiles u, assignment a, user_classes uc, classes c ");
        queryString.append(" WHERE asi.testrecordid=t.id AND t.userid=u.id AND t.assignmentid=a.id AND uc.userid=u.id AND uc.classid=t.classid AND c.cid=t.classid ");
        queryString.append(" AND u.deleted=0 ");
        
        queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
        queryString.append(" AND t.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND a.id IN ");
        queryString.append(createInCondition(clauseBean.getAssignmentids()));
        
        processDates("t.start", queryString, clauseBean, conditions);
        processUserField("u", queryString, clauseBean, conditions);
        
        return queryString.toString();
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getAssignmentGrades(ClauseBean, int)
     */
	public List<Object[]> getAssignmentGrades(ClauseBean clauseBean, int resultType) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildAssignmentQuery(SELECT_ASSIGNMENT_GRADES, clauseBean, conditions));
	    // Grouping by question group and attempt totals items within each group; two items graded
	    // 1 and 0.5 with weightings 2 and 1 give a weighted sum of 2.5, a count of 2 and a
	    // weighting sum of 3.
	    queryString.append(" group by asi.questiongroup, " + USER_PROFILE + ", t.id, t.score, t.start, t.active, t.duration, c.cid, c.name ");
	    // Same resultType mapping as getClassGrades: 3 and 6 put the oldest attempt first, 2 and 5
	    // the newest, and others the best score. Question groups stay ascending within an attempt.
	    switch (resultType) {
	    case 3:
	    case 6:
		    queryString.append(" order by u.id, c.cid, t.start asc, t.id, asi.questiongroup asc");
		    break;
	    case 2:
	    case 5:
		    queryString.append(" order by u.id, c.cid, t.start desc, t.id, asi.questiongroup asc");
		    break;
	    default:
		    queryString.append(" order by u.id, c.cid, t.score desc, t.start desc, t.id, asi.questiongroup asc");
		    break;
	    }
        // Eighteen matches SELECT_ASSIGNMENT_GRADES.
        return selectListWhere(new ObjectArrayDAO(18), queryString.toString(), "", conditions.toArray());
	}

	/**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getAverageAssignmentGrades(ClauseBean)
     */
    public List<Object[]> getAverageAssignmentGrades(ClauseBean clauseBean) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildAssignmentQuery(SELECT_AVERAGE_ASSIGNMENT_GRADES, clauseBean, conditions));
	    // Without t.id in the group by, the average runs over all attempts of a user in a class
	    // for each question group.
	    queryString.append(" group by asi.questiongroup, " + USER_PROFILE + ", c.cid, c.name ");
	    queryString.append(" order by u.id, c.cid, asi.questiongroup asc ");
        // Eleven matches SELECT_AVERAGE_ASSIGNMENT_GRADES.
        return selectListWhere(new ObjectArrayDAO(11), queryString.toString(), "", conditions.toArray());
    }
	
    /**
     * Builder for question-group queries: it adds a question-group equality ahead of the other
     * filters and joins assignment first, and it returns text ready for an order or group clause.
     */
    private String buildQGroupQuery(String select, ClauseBean clauseBean, ArrayList<Object> conditions) {
        StringBuffer queryString = new StringBuffer();
	    queryString.append(select);
	    queryString.append(" FROM assignment a, answersheetitem asi, testrecord t, user_profiles u, user_classes uc, classes c ");
	    queryString.append(" WHERE t.assignmentid=a.id AND asi.testrecordid=t.id AND t.userid=u.id AND uc.userid=u.id AND uc.classid=t.classid AND c.cid=t.classid");
	    queryString.append(" AND u.deleted=0 ");
	    // getQuGroup() must not be null because longValue is called on it. A negative group id is
	    // passed to addAndEq as null.
	    queryString.append(addAndEq("asi.questiongroup", (clauseBean.getQuGroup().longValue() < 0 ? null : clauseBean.getQuGroup()), conditions));
	    queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
	    queryString.append(" AND t.classid IN ");
	    queryString.append(createInCondition(clauseBean.getClassids()));
	    queryString.append(" AND a.id IN ");
	    queryString.append(createInCondition(clauseBean.getAssignmentids()));
	    queryString.append(" AND uc.roleid IN ");
	    queryString.append(createInCondition(clauseBean.getRoles()));

	    processDates("t.start", queryString, clauseBean, conditions);
	    processUserField("u", queryString, clauseBean, conditions);
	    
	    return queryString.toString();
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getQGroupGrades(ClauseBean, int)
     */
    public List<Object[]> getQGroupGrades(ClauseBean clauseBean, int resultType) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildQGroupQuery(SELECT_QGROUP_GRADES, clauseBean, conditions));
	    switch (resultType) {
	    case 3:
	    case 6:
		    queryString.append("  order by u.id, c.cid asc, t.start asc, t.id, asi.questionGroup asc");
		    break;
	    case 2:
	    case 5:
		    queryString.append("  order by u.id, c.cid asc, t.start desc, t.id, asi.questionGroup asc");
		    break;
	    default:
		    // The default ordering has no start-time tiebreak, so equal scores fall back to t.id.
		    queryString.append("  order by u.id, c.cid asc, t.score desc, t.id, asi.questionGroup asc");
		    break;
	    }
        // Eighteen matches SELECT_QGROUP_GRADES; each row is one answer item.
        return selectListWhere(new ObjectArrayDAO(18), queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getAverageQGroupGrades(ClauseBean)
     */
	public List<Object[]> getAverageQGroupGrades(ClauseBean clauseBean) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildQGroupQuery(SELECT_AVERAGE_QGROUP_GRADES, clauseBean, conditions));
	    // Groups by question group and question reference, so each row averages one question slot
	    // across a user's attempts in a class.
	    queryString.append("group by asi.questiongroup, asi.questionref, " + USER_PROFILE + ", c.cid, c.name");
	    queryString.append(" order by u.id asc, c.cid asc, asi.questionGroup asc, asi.questionRef asc ");
        // Thirteen matches SELECT_AVERAGE_QGROUP_GRADES.
        return selectListWhere(new ObjectArrayDAO(13), queryString.toString(), "", conditions.toArray());
	}

    /**
     * Constructs a select query suitable for looking up student grades.
     * 
     * @see GbkDAO#getStudentGrades(ClauseBean, int)
     */
    public String buildStudentQuery(String query, ClauseBean clauseBean, ArrayList<Object> conditions)
    		throws DAOException{
        // Unlike the other builders it joins classes straight to testrecord and omits
        // user_classes, so the bean's roles are not applied here. getStudentReport also uses it to
        // build a subquery.
        StringBuffer queryString = new StringBuffer();
        queryString.append(query);
	    queryString.append(" FROM testrecord t, user_profiles u, assignment a, classes c ");
	    queryString.append(" WHERE t.userid=u.id AND t.assignmentid=a.id AND t.classid=c.cid ");
	    queryString.append(" AND u.deleted=0 ");
	    queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
	    queryString.append(" AND t.classid IN ");
	    queryString.append(createInCondition(clauseBean.getClassids()));
	    queryString.append(" AND a.id IN ");
	    queryString.append(createInCondition(clauseBean.getAssignmentids()));

	    processDates("t.start", queryString, clauseBean, conditions);
	    processUserField("u", queryString, clauseBean, conditions);

        return queryString.toString();
    }
    
    /**
     * @see GbkDAO#getAverageStudentGrades(ClauseBean)
     */
    public List<Object[]> getAverageStudentGrades(ClauseBean clauseBean)
    		throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        queryString.append(buildStudentQuery(SELECT_AVERAGE_STUDENT_GRADES, clauseBean, conditions));
	    // The group by lists the seven user columns by name instead of USER_PROFILE, so a change
	    // to USER_PROFILE needs the same change here.
	    queryString.append(" group by a.id, a.name, t.active, t.fullygraded, u.id, u.givenname, u.mi, u.sn, u.uid, u.email, u.student_id, c.cid, c.name" );

        // Fourteen matches SELECT_AVERAGE_STUDENT_GRADES.
        return selectListWhere(new ObjectArrayDAO(14), queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * @see GbkDAO#getStudentGrades(ClauseBean, int)
     */
	public List<Object[]> getStudentGrades(ClauseBean clauseBean, int resultType)
    		throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
	    queryString.append(buildStudentQuery(SELECT_STUDENT_GRADES, clauseBean, conditions));

	    // Rows are ordered by assignment and class rather than by user, with the same codes as the
	    // other grade methods choosing oldest, newest or best first.
	    switch (resultType) {
	    case 3:
	    case 6:
	        queryString.append(" order by a.id, c.cid, t.start asc ");
	        break;
	    case 2:
	    case 5:
	        queryString.append(" order by a.id, c.cid, t.start desc ");
	        break;
	    default:
	        queryString.append(" order by a.id, c.cid, t.score desc, t.start desc ");
	        break;
	    }
        return selectListWhere(new ObjectArrayDAO(18), queryString.toString(), "", conditions.toArray());
	}
    
    /**
     * Same joins and filters as the class builder with answer items added; the question reference
     * and question group equalities come last, after the user-field values, so their bound values
     * follow those values.
     */
    private String buildQuestionDetails(String query, ClauseBean clauseBean, ArrayList<Object> conditions) throws DAOException {
		StringBuffer queryString = new StringBuffer();
		queryString.append(query);
		queryString.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles u, user_classes uc, classes c ");
		queryString.append(" WHERE i.testrecordid=t.id AND t.assignmentid=a.id AND t.userid=u.id " +
						   " AND uc.userid=u.id AND uc.classid=c.cid AND c.cid=t.classid");
		queryString.append(" AND u.deleted=0 ");
		queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
		queryString.append(" AND t.classid IN ");
		queryString.append(createInCondition(clauseBean.getClassids()));
		queryString.append(" AND uc.roleid IN ");
		queryString.append(createInCondition(clauseBean.getRoles()));
		queryString.append(" AND a.id IN ");
		queryString.append(createInCondition(clauseBean.getAssignmentids()));
		processDates("t.start", queryString, clauseBean, conditions);
		processUserField("u", queryString, clauseBean, conditions);

		// getQuRef() and getQuGroup() must both be non-null; each negative id is passed to
		// addAndEq as null.
		queryString.append(addAndEq("i.questionref", (clauseBean.getQuRef().longValue() < 0 ? null : clauseBean.getQuRef()), conditions));
		queryString.append(addAndEq("i.questiongroup", (clauseBean.getQuGroup().longValue() < 0 ? null : clauseBean.getQuGroup()), conditions));

		return queryString.toString();
	}
	
	/**
	 * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getQuestionDetails(ClauseBean, int)
	 */
	public List<Object[]> getQuestionDetails(ClauseBean clauseBean, int resultType) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        queryString.append(buildQuestionDetails(SELECT_QUESTION_DETAILS, clauseBean, conditions));

		// Attempts are ordered within each question index, so the rows for one question of one
		// user sit together, newest, oldest or best first by resultType.
		switch (resultType) {
	    case 3:
	    case 6:
	        queryString.append(" ORDER BY u.id ASC, c.cid asc, questionindex asc, t.start ASC ");
	        break;
	    case 2:
	    case 5:
	        queryString.append(" ORDER BY u.id ASC, c.cid asc, questionindex asc, t.start DESC ");
	        break;
	    default:
	        queryString.append(" ORDER BY u.id ASC, c.cid asc, questionindex asc, t.score DESC, t.start desc ");
	        break;
	    }

		// Twenty-three matches SELECT_QUESTION_DETAILS.
		return selectListWhere(new ObjectArrayDAO(23), queryString.toString(), "", conditions.toArray());
	}
	
	/**
	 * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getStudentReport(ClauseBean)
	 */
	public List<Object[]> getStudentReport(ClauseBean clauseBean) throws DAOException {
		ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        queryString.append(SELECT_STUDENT_REPORT);
        queryString.append(" from answersheetitem asi, assignment_question_group aqg, testrecord t, assignment a ");
        // Each answer item joins its assignment's question group through the group number, so the
        // sums in SELECT_STUDENT_REPORT are per group of each listed attempt.
        queryString.append(" where asi.testrecordid=t.id and t.assignmentid=aqg.assignmentid and asi.questiongroup=aqg.order_id and a.id=t.assignmentid and asi.testrecordid in ( ");
        // The student query, reduced to select t.id, becomes the IN subquery; it adds its bound
        // values to the same conditions list, and those are the only ones this query binds.
        queryString.append(buildStudentQuery("select t.id", clauseBean, conditions));
        queryString.append(" order by a.id, t.score desc ");
        // Grouping by question group and test record gives one row per group per attempt, and the
        // outer order puts the rows of each attempt together.
        queryString.append(" ) group by asi.questiongroup, asi.testrecordid, aqg.name, aqg.id, a.name, a.id ");
        queryString.append(" order by testrecordid, questiongroup ");
        
        // Nine matches SELECT_STUDENT_REPORT.
        return selectListWhere(new ObjectArrayDAO(9), queryString.toString(), "", conditions.toArray());
	}
	
	/**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getBestStudentReport(ClauseBean)
     */
    public List<Object[]> getBestStudentReport(ClauseBean clauseBean) throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        queryString.append(buildStudentQuery(SELECT_STUDENT_GRADES, clauseBean, conditions));
        // Best score first within each assignment.
        queryString.append(" order by a.id, t.score desc ");
        return selectListWhere(new ObjectArrayDAO(9), queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getStudentAssignmentCount(ClauseBean, Boolean, boolean)
     */
    public Integer getStudentAssignmentCount(ClauseBean clauseBean, Boolean passed, boolean external) throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer queryString = new StringBuffer();
        // The text starts at the table name with no select list, and getCount receives it as
        // built. The external flag selects which record table, assignment column and id set are
        // used.
        queryString.append(external ? "external_testrecord " : "testrecord ");
        queryString.append("t, user_profiles u where t.userid=u.id ");
        // A null passed means no score filter; true keeps records with score at or above
        // passingscore, and false keeps those below it.
        if (passed != null) {
            queryString.append(passed.booleanValue() ? " and t.score >= t.passingscore " : " and t.score < t.passingscore ");
        }
        
        // The active and fullygraded filters are skipped for external records.
        if (!external) {
            queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
            queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
        }
        // Here the user-field values are bound before the IN lists, which match their order in the
        // text.
        processUserField("u", queryString, clauseBean, conditions);

        queryString.append(" AND t.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        queryString.append(" AND t.");
        queryString.append(external ? "externalassignmentid" : "assignmentid");
        queryString.append(" IN ");
        queryString.append(createInCondition(external ? 
        		clauseBean.getExternalIds() : clauseBean.getAssignmentids()));
        
        return getCount(queryString.toString(), "", conditions.toArray());
    }
    
    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getQuestionStatistics(ClauseBean, String)
     */
    public List<Object[]> getQuestionStatistics(ClauseBean clauseBean, String sort)
            throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        
        StringBuffer queryString = new StringBuffer();
        // The user table is aliased p, so the user-field filter below is built for that alias.
        queryString.append(SELECT_QUESTION_STATISTICS);
        queryString.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes uc ");
        queryString.append(" WHERE i.testrecordid=t.id AND t.assignmentid=a.id AND t.userid=p.id " +
        					" AND uc.userid=p.id AND t.classid=uc.classid");
        queryString.append(" AND p.deleted=0 ");
        queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(addAndEq("t.fullygraded", clauseBean.getFullyGraded(), conditions));
        queryString.append(" AND t.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND a.id IN ");
        queryString.append(createInCondition(clauseBean.getAssignmentids()));
        processDates("t.start", queryString, clauseBean, conditions);
        processUserField("p", queryString, clauseBean, conditions);

        // Same non-null and negative-id rules as in buildQuestionDetails.
        queryString.append(addAndEq("i.questionref", (clauseBean.getQuRef().longValue() < 0 ? null : clauseBean.getQuRef()), conditions));
        queryString.append(addAndEq("i.questiongroup", (clauseBean.getQuGroup().longValue() < 0 ? null : clauseBean.getQuGroup()), conditions));

		queryString.append( " ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC ");
		// sort is appended verbatim after p.id ASC, so it must be empty or text that continues the
		// ORDER BY list.
		queryString.append(sort);
		
        // Eight matches SELECT_QUESTION_STATISTICS.
        return selectListWhere(new ObjectArrayDAO(8), queryString.toString(), "", conditions.toArray());
    }

    /**
     * @see com.tallezo.mapleta.gbk.persistence.dao.GbkDAO#getQuestionStatisticResponses(ClauseBean, String)
     */
    public List<Object[]> getQuestionStatisticResponses(ClauseBean clauseBean, String sort)
            throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();
        
        StringBuffer queryString = new StringBuffer();
        queryString.append(SELECT_QUESTION_STATISTIC_RESPONSES);
        queryString.append(" FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes uc ");
        queryString.append(" WHERE i.testrecordid=t.id AND t.assignmentid=a.id AND t.userid=p.id " +
        					" AND uc.userid=p.id AND t.classid=uc.classid");
        queryString.append(" AND p.deleted=0 ");
        // Only the active flag is applied here; the fullygraded value is not used.
        queryString.append(addAndEq("t.active", clauseBean.getActive(), conditions));
        queryString.append(" AND t.classid IN ");
        queryString.append(createInCondition(clauseBean.getClassids()));
        queryString.append(" AND uc.roleid IN ");
        queryString.append(createInCondition(clauseBean.getRoles()));
        queryString.append(" AND a.id IN ");
        queryString.append(createInCondition(clauseBean.getAssignmentids()));
        processDates("t.start", queryString, clauseBean, conditions);
        processUserField("p", queryString, clauseBean, conditions);

        // The two question-type constants are written into the SQL text inside LIKE patterns, not
        // bound, so an item matches if its type contains either one.
        queryString.append(" AND (i.questiontype LIKE '%");
        queryString.append(ItemStatisticsUtil.NON_PERMUTE);
        queryString.append("%' OR i.questiontype LIKE '%");
        queryString.append(ItemStatisticsUtil.TRUE_FALSE);
        queryString.append("%')");

        queryString.append( " ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC");
        // As in getQuestionStatistics, sort continues the ORDER BY list and is appended verbatim.
        queryString.append(sort);

        // Ten matches SELECT_QUESTION_STATISTIC_RESPONSES.
        return selectListWhere(new ObjectArrayDAO(10), queryString.toString(), "", conditions.toArray());
    }
    
    private void processUserField(String alias, StringBuffer queryString, ClauseBean clauseBean, ArrayList<Object> conditions) {
        // A null, empty or whitespace-only uid adds no filter and no bound values.
        if(clauseBean.getUid() != null && clauseBean.getUid().trim().length() > 0) {
            // the search text is bound as a parameter for each compared column
            String search = clauseBean.getUid().trim() + "%";
            queryString.append(" AND ( ");
            queryString.append("lower(").append(alias).append(".uid) LIKE lower(?) OR ");
            queryString.append("lower(").append(alias).append(".sn) LIKE lower(?) OR ");
            queryString.append("lower(").append(alias).append(".givenname) LIKE lower(?) OR ");
            queryString.append("lower(").append(alias).append(".student_id) LIKE lower(?)");
            queryString.append(" ) ");
            conditions.add(search);
            conditions.add(search);
            conditions.add(search);
            conditions.add(search);
        }
    }
    
    /**
     * Adds date limits on the given column; when both dates are set, all three fragments are
     * appended, so the range is stated by the BETWEEN and again by each bound.
     */
    private void processDates(String field, StringBuffer queryString, ClauseBean clauseBean, ArrayList<Object> conditions) {
        if(clauseBean.getStartDate() != null && clauseBean.getEndDate() != null)
            queryString.append(addAndBetween(field, clauseBean.getStartDate(), clauseBean.getEndDate(), conditions));
        
        if(clauseBean.getStartDate() != null)
            queryString.append(addAndGe(field, clauseBean.getStartDate(), conditions));
        
        if(clauseBean.getEndDate() != null)
            queryString.append(addAndLe(field, clauseBean.getEndDate(), conditions));
    }
    
}

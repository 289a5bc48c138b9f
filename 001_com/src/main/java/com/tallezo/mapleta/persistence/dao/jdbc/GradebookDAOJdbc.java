/*
 * Runs the gradebook's aggregate SELECT queries over test records, answer-sheet items, user
 * profiles and class memberships, and turns each result row into a small DTO or an Object array.
 * Each query method builds its SQL text and, alongside it, an ordered list of bind values. Values
 * are bound by position, so a clause and its value must be appended in the same order. The inner
 * mapper classes read columns by index from 1, so every SELECT list must match its mapper's read
 * order exactly. Most public methods log a DAOException and return an empty list; the
 * question-group and question-ref methods let it propagate.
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
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreCountDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreDateDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JDBC DAO for the Gradebook.
 */
public class GradebookDAOJdbc extends BaseJdbcDAO implements GradebookDAO {

    /**
     * Maps a two-column row (int, int) to a CountCountDTO. As in every mapper here, the
     * post-incremented counter reads columns 1, 2, … in order, so swapping two setter lines swaps
     * which column fills which field. Any exception, including a missing column or a type
     * mismatch, is wrapped in DAOException.
     */
    public class CountCountDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;

                CountCountDTO newObject = new CountCountDTO();
                newObject.setCount1(rset.getInt(counter++));
                newObject.setCount2(rset.getInt(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, int, int) to IdCountCountDTO. The query must return exactly this column order
     * starting at column 1.
     */
    public class IdCountCountDAO implements ISelectDAO {
        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;

                IdCountCountDTO newObject = new IdCountCountDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setCount1(rset.getInt(counter++));
                newObject.setCount2(rset.getInt(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, int, int, double) to IdCountCountScoreDTO. countAttempts feeds it assignment
     * id, attempt count, distinct-user count and score sum, in that order.
     */
    public class IdCountCountScoreDAO implements ISelectDAO {
        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;

                IdCountCountScoreDTO newObject = new IdCountCountScoreDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setCount1(rset.getInt(counter++));
                newObject.setCount2(rset.getInt(counter++));
                newObject.setScore(rset.getDouble(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, double average, double max, int count) to IdScoreScoreCountDTO, matching the
     * assignmentid, AVG, MAX, COUNT select lists of the max-and-average score queries.
     */
    public class IdScoreScoreCountDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;


                IdScoreScoreCountDTO newObject = new IdScoreScoreCountDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setAverageScore(rset.getDouble(counter++));
                newObject.setMaxScore(rset.getDouble(counter++));
                newObject.setCount(rset.getInt(counter++));

                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, double score, timestamp) to IdScoreDateDTO. The third column is read through
     * the inherited getTimestamp helper rather than read directly from the ResultSet.
     */
    public class IdScoreDateDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;


                IdScoreDateDTO newObject = new IdScoreDateDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setScore(rset.getDouble(counter++));
                newObject.setDate(getTimestamp(rset, counter++));

                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, double score) to IdScoreDTO, used for the per-user rows of the score views.
     */
    public class IdScoreDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;

                IdScoreDTO newObject = new IdScoreDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setScore(rset.getDouble(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }
    }

    /**
     * Maps (long id, int count, double score) to IdCountScoreDTO.
     */
    public class IdCountScoreDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;
                IdCountScoreDTO newObject = new IdCountScoreDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setCount(rset.getInt(counter++));
                newObject.setScore(rset.getDouble(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Maps (long id, int, double, int) to IdCountScoreCountDTO. Column 2 goes to count1, column 3
     * to score and column 4 to count2. The extra-data queries select assignmentid, count(t.id),
     * sum(t.score), count(distinct userid) to fit this order, which differs from the COUNT, COUNT
     * DISTINCT, SUM order used with IdCountCountScoreDAO.
     */
    public class IdCountScoreCountDAO implements ISelectDAO {

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            try {
                int counter = 1;
                IdCountScoreCountDTO newObject = new IdCountScoreCountDTO();
                newObject.setId(rset.getLong(counter++));
                newObject.setCount1(rset.getInt(counter++));
                newObject.setScore(rset.getDouble(counter++));
                newObject.setCount2(rset.getInt(counter++));
                return newObject;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Copies the first numberOfObjects columns of a row into an Object array without conversion,
     * so each element holds whatever type the JDBC driver returns for that column.
     */
    public class ObjectArrayDAO implements ISelectArrayDAO {

        /**
         * Array length, and therefore how many leading columns are read. It must not exceed the
         * query's column count, or getObject fails and the failure surfaces as DAOException.
         */
        private int numberOfObjects;

        public ObjectArrayDAO(int numberOfObjects) {
            this.numberOfObjects = numberOfObjects;
        }

        /**
         * A new array is allocated for each row, so rows collected by the caller never share
         * storage.
         */
        public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException {
            Object[] array = new Object[this.numberOfObjects];
            int counter = 1;

            try {
                for(int i = 0; i < array.length; i++) {
                    array[i] = rset.getObject(counter++);
                }
                return array;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Reads a row as numberOfObjects - 1 plain columns followed by a full test record. The record
     * is built into a TestRecordDTO placed in the last array slot. With 6, columns 1–5 become
     * array[0..4] and columns 6–25 fill the DTO in array[5].
     */
    public class ObjectArrayTestRecordDAO implements ISelectArrayDAO {

        /**
         * Total array length including the trailing TestRecordDTO slot. A value below 1 makes the
         * store into the last slot fail, and that failure surfaces as DAOException.
         */
        private int numberOfObjects;

        public ObjectArrayTestRecordDAO(int numberOfObjects) {
            this.numberOfObjects = numberOfObjects;
        }

        /**
         * The test-record columns must follow the plain columns in exactly this order: id,
         * assignmentid, userid, active, duration, fullygraded, ispassfail, edited, expiry,
         * lastaction, start, score, mode, proctor, gradeproperties, remoteaddress,
         * lastquestionworked, gradetype, passingscore, classid.
         */
        public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException {
            Object[] array = new Object[this.numberOfObjects];
            int counter = 1;

            try {
                // Stops one short of the array length because the last slot is reserved for the
                // TestRecordDTO.
                for(int i = 0; i < array.length - 1; i++) {
                    array[i] = rset.getObject(counter++);
                }
                // The DTO is stored before it is filled. If a later column read throws, the
                // exception escapes as DAOException and the partially filled array is never
                // returned.
                TestRecordDTO testRecord = new TestRecordDTO();
                array[this.numberOfObjects - 1] = testRecord;

                testRecord.setId(rset.getLong(counter++));
                testRecord.setAssignmentId(rset.getLong(counter++));
                testRecord.setUserId(rset.getLong(counter++));
                testRecord.setActive(rset.getBoolean(counter++));
                testRecord.setDuration(rset.getLong(counter++));
                testRecord.setFullyGraded(rset.getBoolean(counter++));
                testRecord.setPassFail(rset.getBoolean(counter++));
                testRecord.setEdited(getTimestamp(rset, counter++));
                testRecord.setExpiry(getTimestamp(rset, counter++));
                testRecord.setLastAction(getTimestamp(rset, counter++));
                testRecord.setStart(getTimestamp(rset, counter++));
                testRecord.setScore(rset.getDouble(counter++));
                testRecord.setMode(rset.getInt(counter++));
                testRecord.setProctorId(rset.getLong(counter++));
                // wasNull must be called immediately after getBytes for this column, because it
                // reports on the most recent read. A SQL NULL therefore leaves gradeProperties
                // null instead of passing null bytes to the GradeProperties constructor.
                byte[] bytes = rset.getBytes(counter++);
                testRecord.setGradeProperties(rset.wasNull() ? null : new GradeProperties(bytes));
                testRecord.setRemoteAddress(rset.getString(counter++));
                testRecord.setLastQuestionWorked(rset.getInt(counter++));
                testRecord.setGradeType(rset.getInt(counter++));
                testRecord.setPassingScore(rset.getInt(counter++));
                testRecord.setClassId(rset.getLong(counter++));

                return array;
            }
            catch (Exception e) {
                throw new DAOException(e);
            }
        }

    }

    /**
     * Returns per-assignment attempt count, distinct-user count and score sum for one class,
     * filtered by role, optional date range on start, active and fullyGraded flags, and an
     * optional name prefix. Null filters are simply left out of both the SQL and the bind list.
     */
    public List<IdCountCountScoreDTO> countAttempts(long classId, Long assignmentId, List<Short> roleIds,
            Date limitDateFrom, Date limitDateTo, Boolean limitActive, Boolean limitFullyGraded, String filterUserName)
            throws DAOException {

        // Bind values in placeholder order. Each optional value is added under the same null test
        // that adds its clause below, so the positions stay aligned.
        ArrayList<Object> conditions = new ArrayList<Object>();

        // class id
        conditions.add(new Long(classId));
        // Bound a second time because the query has two placeholders, t.classid and u.classid.
        // Dropping either add shifts every later value by one position.
        conditions.add(new Long(classId));

        // assignment id
        if (assignmentId != null) {
            conditions.add(assignmentId);
        }

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (limitActive != null) {
            conditions.add(limitActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        // filter by user name
        if ((filterUserName != null) && !"".equals(filterUserName)) {
            // The same prefix pattern is added four times, once for each ILIKE placeholder
            // (surname, given name, uid, student id). A filter of "sm" binds "sm%", which matches
            // names beginning with sm in any letter case. An empty string is treated like null, so
            // no name clause is added.
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
        }

        // Role ids contribute no entries to conditions. The IN list comes entirely from the text
        // createInCondition returns, and it is appended after every placeholder clause, so it does
        // not disturb the bind positions.
        String query = new StringBuilder("SELECT t.assignmentid, COUNT(t.id), COUNT(DISTINCT t.userid), SUM(t.score)  FROM testrecord t, user_profiles p, user_classes u   WHERE t.classid=?  AND t.userid=p.id  AND u.userid=p.id AND u.classid=? AND p.deleted=0 ")
                .append((assignmentId != null) ? " AND t.assignmentid = ? " : "")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append((limitActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(((filterUserName != null) && !"".equals(filterUserName)) ? " AND (p.sn ILIKE ? OR p.givenname ILIKE ? OR p.uid ILIKE ? OR p.student_id ILIKE ?) " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid").toString();

        // The trailing "" argument and the varargs array are passed through to the inherited
        // selectListWhere, which runs the query and applies the mapper to each row.
        try {
            return selectListWhere(new IdCountCountScoreDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            // Failures are logged and replaced with an empty list, so callers cannot tell a failed
            // query from an assignment with no attempts.
            logger.error(e);
            return new ArrayList<IdCountCountScoreDTO>();
        }
    }

    /**
     * Same aggregation as getMaxAndAvgAssignmentScores, restricted to a single user through p.id.
     * The fixed t.active=FALSE limits rows to finished attempts, and any optional active filter is
     * ANDed on top of it.
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScoresByUser(long userId, long classId, List<Short> roleIds,
            Date limitDateFrom, Date limitDateTo, Boolean filterActive, Boolean limitFullyGraded) throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();

        // user id
        conditions.add(new Long(userId));

        // class id
        conditions.add(new Long(classId));
        // Binding order is p.id, t.classid, u.classid, matching the order of the first three
        // placeholders in the WHERE clause.
        conditions.add(new Long(classId));

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (filterActive != null) {
            conditions.add(filterActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        // Every attempt row of the user is grouped by assignment. The result holds one row per
        // assignment with that user's average score, best score and number of finished attempts.
        String query = new StringBuilder("SELECT t.assignmentid, AVG(t.score), MAX(t.score), COUNT(t.id)  FROM testrecord t, user_profiles p, user_classes u   WHERE p.id=?  AND t.classid=?  AND u.userid=p.id AND u.classid=? AND t.userid=p.id  AND t.active=FALSE  AND p.deleted=0 ")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append((filterActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid ").toString();

        try {
            return selectListWhere(new IdScoreScoreCountDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreScoreCountDTO>();
        }
    }

    /**
     * Returns, per assignment, the average score, maximum score and number of finished attempts in the class.
     * @throws DAOException
     */
    public List<IdScoreScoreCountDTO> getMaxAndAvgAssignmentScores(long classId, List<Short> roleIds, Date limitDateFrom,
            Date limitDateTo, Boolean filterActive, Boolean limitFullyGraded) throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();

        // class id
        conditions.add(new Long(classId));
        conditions.add(new Long(classId));

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (filterActive != null) {
            conditions.add(filterActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        String query = new StringBuilder("SELECT t.assignmentid, AVG(t.score), MAX(t.score), COUNT(t.id)  FROM testrecord t, user_profiles p, user_classes u   WHERE t.classid=?  AND u.userid=p.id AND u.classid=? AND t.userid=p.id  AND t.active=FALSE  AND p.deleted=0 ")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append((filterActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid ").toString();

        try {
            return selectListWhere(new IdScoreScoreCountDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreScoreCountDTO>();
        }
    }

    /**
     * Returns the user's finished assignment scores in the class as (assignmentid, score, start date),
     * most recent first.
     * @throws DAOException
     */
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long userId, long classId) throws DAOException {
        // Grouping by assignmentid, score and start makes MAX(t.start) equal to each row's own
        // start. The result is therefore one row per distinct (assignment, score, start), and an
        // assignment attempted twice appears twice, newest first.
        String query = "SELECT t.assignmentid, t.score, MAX(t.start)  FROM testrecord t, user_profiles p  WHERE p.id=?  AND t.classid=?  AND t.userid=p.id  AND t.active=FALSE  AND p.deleted=0  GROUP BY t.assignmentid, t.score, t.start  ORDER BY t.start DESC ";

        try {
            return selectListWhere(new IdScoreDateDAO(), query, "", new Long(userId), new Long(classId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreDateDTO>();
        }
    }

    /**
     * Class-wide counterpart of the overload above: for one assignment it returns a row per (user,
     * score, start) among members holding the given roles, newest attempt first. The same user can
     * appear once per attempt.
     */
    public List<IdScoreDateDTO> getMostRecentAssignmentScores(long classId, long asgnId, List<Short> roleIds)
            throws DAOException {

        // This query does not filter on t.active, so active attempts are included, unlike the
        // single-user overload.
        String query = new StringBuilder("SELECT p.id, t.score, MAX(t.start)  FROM testrecord t, user_profiles p, user_classes u  WHERE u.userid = p.id  AND t.userid = p.id  AND p.deleted=0   AND u.classid=?  AND t.classid=?  AND t.assignmentid=?  AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY p.id, t.score, t.start ")
                .append(" ORDER BY t.start DESC ").toString();
        try {
            // classId is bound twice, first for u.classid and then for t.classid, followed by the
            // assignment id, matching the placeholder order in the query text.
            return selectListWhere(new IdScoreDateDAO(), query, "", new Long(classId), new Long(classId), new Long(asgnId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreDateDTO>();
        }

    }

    public List<IdScoreDTO> getAverageAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException {
        // Reads per-user scores from view_avg_user_assignment_score. The join to user_classes on
        // u.classid=v.classid keeps only users enrolled in the same class with one of the given
        // roles, and p.deleted=0 drops deleted profiles.
        String query = new StringBuilder(" SELECT v.userid, v.score  FROM view_avg_user_assignment_score v, user_profiles p, user_classes u  WHERE v.userid=p.id  AND u.userid=p.id  AND p.deleted=0  AND u.classid=v.classid  AND v.assignmentid=?  AND v.classid=? AND u.roleid IN ").append(createInCondition(roleIds.toArray())).toString();

        try {
            return selectListWhere(new IdScoreDAO(), query, "", new Long(asgnId), new Long(classId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreDTO>();
        }
    }

    public List<IdScoreDTO> getMaxAssignmentScores(long asgnId, long classId, List<Short> roleIds) throws DAOException {
        // Same shape as getAverageAssignmentScores, but reads view_max_user_assignment_score, so
        // each user's score comes from that view instead of the average view.
        String query = new StringBuilder(" SELECT v.userid, v.score FROM view_max_user_assignment_score v, user_profiles p, user_classes u  WHERE v.userid=p.id  AND u.userid=p.id  AND p.deleted=0  AND u.classid=v.classid  AND v.assignmentid=?  AND v.classid=? AND u.roleid IN ").append(createInCondition(roleIds.toArray())).toString();

        try {
            return selectListWhere(new IdScoreDAO(), query, "", new Long(asgnId), new Long(classId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdScoreDTO>();
        }
    }

    public List<Double> getExternalAssignmentAverages(long asgnId, long classId) throws DAOException {
        // Each row is one external record's score divided by the external assignment's
        // totalpoints. For example, 18 out of 20 yields 0.9, giving one fraction per non-deleted
        // user record in the class.
        String query = "SELECT t.score/a.totalpoints  FROM external_testrecord t, external_assignment a, user_profiles p  WHERE t.externalassignmentid=a.id  AND t.userid=p.id  AND a.id=?  AND t.classid=?  AND p.deleted=0 ";
        try {
            return selectListWhere(new DoubleDAO(), query, "", new Long(asgnId), new Long(classId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<Double>();
        }
    }

    /**
     * Returns one Object[8] per answer-sheet item of every finished attempt on the listed
     * assignments, for members of the class with exactly one role. Rows come sorted by assignment,
     * question group, question ref and user.
     */
    public List<Object[]> getItemStatistics(long classId, Long[] assignmentIds, String orderString, short roleId)
            throws DAOException {
        // orderString is appended verbatim after the fixed sort keys. It must therefore be empty
        // or a valid continuation of the ORDER BY list, such as one beginning with a comma.
        String query = new StringBuilder(" SELECT  p.id,  a.id,  t.id,  t.score,  t.start,  i.questiongroup,  i.questionref,  i.grade  FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u  WHERE i.testrecordid=t.id  AND t.assignmentid=a.id  AND t.userid=p.id  AND u.userid=p.id AND t.active=FALSE  AND p.deleted=0  AND t.classid=?  AND u.classid=?  AND u.roleid=?  AND a.id IN ").append(createInCondition(assignmentIds)).append(" ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC ").append(orderString).toString();

        try {
            // The eight bind-free select columns match ObjectArrayDAO(8). The binds go to
            // t.classid, u.classid and u.roleid in that order.
            return (List<Object[]>) selectListWhere(new ObjectArrayDAO(8), query, "", new Long(classId), new Long(classId), new Short(roleId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<Object[]>();
        }
    }

    public List<Object[]> getItemResponses(long classId, Long[] assignmentIds, String orderString, short roleId)
            throws DAOException {
        // Limits items to question types whose text contains the NON_PERMUTE or TRUE_FALSE
        // constant from ItemStatisticsUtil. These constants are written into the SQL as LIKE
        // patterns, not bound, so their values become part of the query text.
        String query = new StringBuilder(" SELECT  p.id,  a.id,  t.id,  t.score,  t.start,  i.questiongroup,  i.questionref,  i.grade,  i.searchableresponsestring,  i.questiontype  FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u  WHERE i.testrecordid=t.id  AND t.assignmentid=a.id  AND t.userid=p.id  AND u.userid=p.id AND t.active=FALSE  AND p.deleted=0  AND t.classid=?  AND u.classid=?  AND u.roleid=?  AND a.id IN ").append(createInCondition(assignmentIds)).append(" AND (i.questiontype LIKE '%").append(ItemStatisticsUtil.NON_PERMUTE).append("%' OR i.questiontype LIKE '%").append(ItemStatisticsUtil.TRUE_FALSE).append("%')").append(" ORDER BY a.id ASC, i.questiongroup ASC, i.questionref ASC, p.id ASC").toString();
        try {
            return (List<Object[]>) selectListWhere(new ObjectArrayDAO(10), query, "", new Long(classId), new Long(classId), new Short(roleId));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<Object[]>();
        }
    }

    public List<Object[]> getEssayResponses(long classId, long asgnId, int quGrp, int quRef, String orderString,
            short roleId) throws DAOException {
        // Selects ten columns per finished essay response to one question (group and ref) of one
        // assignment: user identity fields, attempt id, score, start and response text. Rows are
        // sorted by user, then by attempt score from highest to lowest.
        String query = new StringBuilder(" select  p.id,  p.uid,  p.student_id,  p.givenname,  p.mi,  p.sn,  t.id,  t.score,  t.start,  i.searchableresponsestring  FROM assignment a, testrecord t, answersheetitem i, user_profiles p, user_classes u  WHERE i.testrecordid=t.id  AND t.assignmentid=a.id  AND t.userid=p.id  AND u.userid=p.id AND t.active=FALSE  AND p.deleted=0  AND a.id=?  AND t.classid=?  AND u.classid=?  AND u.roleid=?  AND i.questiongroup=?  AND i.questionref=?  AND (i.questiontype LIKE '%").append(ItemStatisticsUtil.ESSAY).append("%')").append(" ORDER BY p.id ASC, t.score DESC ").toString();
        try {
            // Bind order is a.id, t.classid, u.classid, u.roleid, i.questiongroup, i.questionref,
            // matching the WHERE clause. The ten columns match ObjectArrayDAO(10).
            return (List<Object[]>) selectListWhere(new ObjectArrayDAO(10), query, "", new Long(asgnId), new Long(classId), new Long(classId), new Short(roleId), new Integer(quGrp), new Integer(quRef));
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<Object[]>();
        }
    }

    /**
     * Per-assignment totals over every attempt that passes the filters: attempt count, score sum
     * and distinct-user count. Dividing the score sum by the attempt count gives the mean attempt
     * score, for example 3 attempts summing 240 give 80.
     */
    public List<IdCountScoreCountDTO> getExtraData(long classId, List<Short> roleIds, Date limitDateFrom,
            Date limitDateTo, Boolean filterActive, Boolean limitFullyGraded, String filterUserName) throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();

        // class id
        conditions.add(new Long(classId));
        conditions.add(new Long(classId));

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (filterActive != null) {
            conditions.add(filterActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        // filter by user name
        if ((filterUserName != null) && !"".equals(filterUserName)) {
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
        }


        // Column order (count, sum, distinct count) follows the read order of IdCountScoreCountDAO
        // and must not be changed independently of it.
        String query = new StringBuilder("SELECT t.assignmentid, count(t.id), sum(t.score), count(distinct(t.userid))  FROM testrecord t, user_profiles p, user_classes u   WHERE t.classid=?  AND t.userid=p.id  AND u.userid=p.id  AND u.classid=?  AND p.deleted=0 ")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append((filterActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(((filterUserName != null) && !"".equals(filterUserName)) ? " AND (p.sn ILIKE ? OR p.givenname ILIKE ? OR p.uid ILIKE ? OR p.student_id ILIKE ?) " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid").toString();
        try {
            return selectListWhere(new IdCountScoreCountDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdCountScoreCountDTO>();
        }
    }

    /**
     * Like getExtraData, but counts only each user's latest attempt per assignment. The latest
     * attempt is the one whose start equals the maximum start of that user's attempts on the
     * assignment within the same date window.
     */
    public List<IdCountScoreCountDTO> getLatestExtraData(long classId, List<Short> roleIds, Date limitDateFrom,
            Date limitDateTo, Boolean filterActive, Boolean limitFullyGraded, String filterUserName)
            throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();

        // class id
        conditions.add(new Long(classId));
        conditions.add(new Long(classId));

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }
        
        // dates again
        if (limitDateFrom != null) {
            // The date bounds are bound a second time because the correlated subquery repeats
            // t.start limits as tt.start. The query's placeholder order is outer from, outer to,
            // inner from, inner to, then active, fullyGraded and the four name patterns, which is
            // exactly the add order here.
            conditions.add(limitDateFrom);
        }

        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (filterActive != null) {
            // No value is added for the subquery's active and fullygraded matches, because they
            // compare tt to the outer t columns instead of using placeholders.
            conditions.add(filterActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        // filter by user name
        if ((filterUserName != null) && !"".equals(filterUserName)) {
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
        }


        // only the latest attempt of each user per assignment
        String query = new StringBuilder("SELECT t.assignmentid, count(t.id), sum(t.score), count(distinct(t.userid))  FROM testrecord t, user_profiles p, user_classes u   WHERE t.classid=?  AND t.userid=p.id  AND u.userid=p.id  AND u.classid=?  AND p.deleted=0 ")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append(" AND t.start = (")
                .append(" SELECT MAX(tt.start) ")
                .append(" FROM testrecord tt ")
                .append(" WHERE tt.classid=t.classid ")
                .append(" AND tt.assignmentid=t.assignmentid ")
                .append(" AND tt.userid = t.userid ")
                .append((limitDateFrom != null) ? " AND tt.start >= ? " : "")
                .append((limitDateTo != null) ? " AND tt.start <= ? " : "")
                .append((filterActive != null) ? " AND tt.active = t.active" : "")
                .append((limitFullyGraded != null) ? " AND tt.fullygraded = t.fullygraded " : "")
                .append(" ) ")
                .append((filterActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(((filterUserName != null) && !"".equals(filterUserName)) ? " AND (p.sn ILIKE ? OR p.givenname ILIKE ? OR p.uid ILIKE ? OR p.student_id ILIKE ?) " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid").toString();
			
        // Example: a user with attempts started at 10:00 and 11:00 inside the window contributes
        // only the 11:00 row. If two attempts share the latest start, both rows count in
        // count(t.id) and sum(t.score), while the distinct-user count still counts that user once.
        try {
            return selectListWhere(new IdCountScoreCountDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdCountScoreCountDTO>();
        }
    }

    /**
     * Like getLatestExtraData, but keeps each user's highest-scoring attempt(s) per assignment,
     * chosen by MAX(tt.score) within the same date window and matching active and fullyGraded
     * values.
     */
    public List<IdCountScoreCountDTO> getMaxExtraData(long classId, List<Short> roleIds, Date limitDateFrom,
            Date limitDateTo, Boolean filterActive, Boolean limitFullyGraded, String filterUserName)
            throws DAOException {
        ArrayList<Object> conditions = new ArrayList<Object>();

        // class id
        conditions.add(new Long(classId));
        conditions.add(new Long(classId));

        // date from
        if (limitDateFrom != null) {
            conditions.add(limitDateFrom);
        }

        // date to
        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }
        
        // dates again
        if (limitDateFrom != null) {
            // Repeated for the subquery's tt.start placeholders, using the same outer, then inner,
            // ordering as getLatestExtraData.
            conditions.add(limitDateFrom);
        }

        if (limitDateTo != null) {
            conditions.add(limitDateTo);
        }

        // active
        if (filterActive != null) {
            conditions.add(filterActive);
        }

        // fullyGraded
        if (limitFullyGraded != null) {
            conditions.add(limitFullyGraded);
        }

        // filter by user name
        if ((filterUserName != null) && !"".equals(filterUserName)) {
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
            conditions.add(new StringBuilder(filterUserName).append('%').toString());
        }


        // only the best-scoring attempt(s) of each user per assignment
        String query = new StringBuilder("SELECT t.assignmentid, count(t.id), sum(t.score), count(distinct(t.userid))  FROM testrecord t, user_profiles p, user_classes u   WHERE t.classid=?  AND t.userid=p.id  AND u.userid=p.id  AND u.classid=?  AND p.deleted=0 ")
                .append((limitDateFrom != null) ? " AND t.start >= ? " : "")
                .append((limitDateTo != null) ? " AND t.start <= ? " : "")
                .append(" AND t.score = (")
                .append(" SELECT MAX(tt.score) ")
                .append(" FROM testrecord tt ")
                .append(" WHERE tt.classid=t.classid ")
                .append(" AND tt.assignmentid=t.assignmentid ")
                .append(" AND tt.userid = t.userid ")
                .append((limitDateFrom != null) ? " AND tt.start >= ? " : "")
                .append((limitDateTo != null) ? " AND tt.start <= ? " : "")
                .append((filterActive != null) ? " AND tt.active = t.active" : "")
                .append((limitFullyGraded != null) ? " AND tt.fullygraded = t.fullygraded " : "")
                .append(" ) ")
                .append((filterActive != null) ? " AND t.active = ? " : "")
                .append((limitFullyGraded != null) ? " AND t.fullygraded = ? " : "")
                .append(((filterUserName != null) && !"".equals(filterUserName)) ? " AND (p.sn ILIKE ? OR p.givenname ILIKE ? OR p.uid ILIKE ? OR p.student_id ILIKE ?) " : "")
                .append(" AND u.roleid IN ").append(createInCondition(roleIds.toArray()))
                .append(" GROUP BY t.assignmentid").toString();
			
        // Ties on the best score are all kept. With scores 7, 9 and 9, one user yields two rows,
        // so count(t.id) is 2, sum(t.score) is 18 and the distinct-user count is 1.
        try {
            return selectListWhere(new IdCountScoreCountDAO(), query, "", conditions.toArray());
        }
        catch (DAOException e) {
            logger.error(e);
            return new ArrayList<IdCountScoreCountDTO>();
        }
    }

    /**
     * Appends the optional start-date bounds and the activity clause to a query that already holds
     * its fixed placeholders, so it must be called after those values are in conditions. getDate
     * turns a null or 0 bound into null before handing it to addAndGe and addAndLe. The activity
     * clauses are literal SQL and add no bind values.
     */
    private void addDateAndActivityConditions(StringBuffer query, ArrayList<Object> conditions, Long start, Long end,
            int activityStatus) {

        // dates
        query.append(addAndGe("t.start", getDate(start), conditions)).append(addAndLe("t.start", getDate(end), conditions));

        // activity status: 0 active, 1 finished, 2 finished but not fully graded, otherwise no condition
        switch (activityStatus) {
            case 0:
                query.append(" AND t.active = TRUE ");
                break;
            case 1:
                query.append(" AND t.active = FALSE ");
                break;
            case 2:
                query.append(" AND t.active = FALSE AND t.fullygraded = FALSE ");
                break;
            default:
                break;
        }

    }
    
    /**
     * Returns Object[10] rows per question group, user and attempt: the weighted group score
     * SUM(grade*weighting), the attempt id and score, the total weight, the number of item rows,
     * and the start, duration and active flag. Within each group, a user's first row is the
     * highest-scoring attempt, and the newest one wins when scores tie.
     */
    public List<Object[]> getBestQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        // COUNT(t.id) counts the answer-sheet item rows of the group in that attempt, because the
        // join yields one row per item.
        String queryString = "SELECT  i.questiongroup,  p.id,  SUM(i.grade*i.weighting),  t.id,  t.score,  SUM(i.weighting),  COUNT(t.id),  t.start,  t.duration,  t.active  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=? ";
        // t.score DESC then t.start DESC is what puts the best, then most recent, attempt first
        // within each (group, user) run. The method does not pick that row itself; callers rely on
        // the order.
        String groupOrderString = " GROUP BY i.questiongroup, p.id, t.id, t.score, t.assignmentid, t.classid, t.start, t.duration, t.fullygraded, t.active  ORDER BY i.questiongroup ASC, p.id ASC, t.score DESC, t.start DESC ";
        
        // The long arguments are autoboxed to Long here, matching the t.assignmentid and t.classid
        // placeholders in that order.
        conditions.add(asgnId);
        conditions.add(classId);
        
        query.append(queryString);
        // Must run after the assignment and class ids are added and before GROUP BY is appended.
        // The date placeholders it writes come after the fixed ones in both the text and the bind
        // list.
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(groupOrderString);

        // Exceptions are not caught here, so a failing query reaches the caller as DAOException
        // instead of an empty list.
        return (List<Object[]>) selectListWhere(new ObjectArrayDAO(10), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Collapses all of a user's matching attempts into one row per question group. The row keeps
     * the same ten-column shape as getBestQuestionGroupScore so the same mapper and readers fit.
     */
    public List<Object[]> getAverageQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        // AVG(i.grade*i.weighting) averages over item rows, not over per-attempt group sums. With
        // two items and attempts scoring products (1,0) and (1,1), it gives 3/4 = 0.75, while
        // SUM(i.weighting) adds the weights of all four rows. The constant FALSE fills the active
        // column to keep the shape, and MAX(t.id) and MIN(t.start) stand in for the single attempt
        // values.
        String queryString = " SELECT  i.questiongroup,  p.id,  AVG(i.grade*i.weighting),  MAX(t.id),  AVG(t.score),  SUM(i.weighting),  COUNT(t.id),  MIN(t.start),  AVG(t.duration),  FALSE  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=? ";
        // Grouping only by question group and user is what merges every attempt of that user.
        String groupOrderString = " GROUP BY i.questiongroup, p.id   ORDER BY i.questiongroup ASC, p.id ASC";
        
        conditions.add(asgnId);
        conditions.add(classId);
        
        query.append(queryString);
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(groupOrderString);

        return (List<Object[]>) selectListWhere(new ObjectArrayDAO(10), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Same rows as getBestQuestionGroupScore, but sorted by start alone within each (group, user).
     * The first row is therefore the most recent attempt regardless of its score.
     */
    public List<Object[]> getLastQuestionGroupScore(Long start, Long end, int activityStatus, long asgnId, long classId) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        String queryString = " SELECT  i.questiongroup,  p.id,  sum(i.grade*i.weighting),  t.id,  t.score,  sum(i.weighting),  count(t.id),  t.start,  t.duration,  t.active  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=? ";
        // With no t.id tie-break, two attempts with identical start times may come back in either
        // order.
        String groupOrderString = " GROUP BY i.questiongroup, p.id, t.id, t.score, t.assignmentid, t.classid, t.start, t.duration, t.fullygraded, t.active  ORDER BY i.questiongroup ASC, p.id ASC, t.start DESC";
        
        conditions.add(asgnId);
        conditions.add(classId);
        
        query.append(queryString);
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(groupOrderString);

        return (List<Object[]>) selectListWhere(new ObjectArrayDAO(10), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Returns one row per answer-sheet item in a single question group, with no aggregation. Each
     * row holds five item columns followed by the full test record of its attempt.
     */
    public List<Object[]> getBestQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        // The 20 test-record columns from t.id to t.classid must stay in the order
        // ObjectArrayTestRecordDAO reads them, starting at column 6.
        String queryString = " SELECT  i.questiongroup,  i.questionref,  p.id,  i.grade*i.weighting,  i.weighting,  t.id,  t.assignmentid,  t.userid,  t.active,  t.duration,  t.fullygraded,  t.ispassfail,  t.edited,  t.expiry,  t.lastaction,  t.start,  t.score,  t.mode,  t.proctor,  t.gradeproperties,  t.remoteaddress,  t.lastquestionworked,  t.gradetype,  t.passingscore,  t.classid  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=?  AND i.questiongroup=? ";
        String orderString = " ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC, t.score DESC, t.start DESC";
        
        conditions.add(asgnId);
        conditions.add(classId);
        // The question group is bound third, after assignment and class and before any date
        // bounds, matching i.questiongroup's place in the WHERE clause.
        conditions.add(quGroup);
        
        query.append(queryString);
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(orderString);

        // ObjectArrayTestRecordDAO(6) yields group, ref, user id, weighted grade and weight in
        // slots 0–4 and the TestRecordDTO in slot 5. Within each (ref, user), the best-scoring and
        // then newest attempt comes first.
        return (List<Object[]>) selectListWhere(new ObjectArrayTestRecordDAO(6), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Averages each user's weighted grade and weight per question ref within one group across all
     * matching attempts. It returns five plain columns per row.
     */
    public List<Object[]> getAverageQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        // Each item row contributes once, so an attempt counts once per ref. For example, grades 1
        // and 0.5 at weight 2 over two attempts average to 1.5 for the weighted grade.
        String queryString = " SELECT  i.questiongroup,  i.questionref,  p.id,  avg(i.grade*i.weighting),  avg(i.weighting)  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=?  AND i.questiongroup=? ";
        String groupOrderString = " GROUP BY i.questiongroup, i.questionref, t.assignmentid, p.id  ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC";
        
        conditions.add(asgnId);
        conditions.add(classId);
        conditions.add(quGroup);
        
        query.append(queryString);
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(groupOrderString);

        // Five select columns, hence ObjectArrayDAO(5). No test record is attached because the
        // rows are aggregates.
        return (List<Object[]>) selectListWhere(new ObjectArrayDAO(5), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Same rows as getBestQuestionRefScore, ordered so that within each (ref, user) the most
     * recently started attempt comes first.
     */
    public List<Object[]> getLastQuestionRefScore(Long start, Long end, int activityStatus, long asgnId, long classId, int quGroup) 
        throws DAOException {
        
        ArrayList<Object> conditions = new ArrayList<Object>();
        StringBuffer query = new StringBuffer();
        
        String queryString = " SELECT  i.questiongroup,  i.questionref,  p.id,  i.grade*i.weighting,  i.weighting,  t.id,  t.assignmentid,  t.userid,  t.active,  t.duration,  t.fullygraded,  t.ispassfail,  t.edited,  t.expiry,  t.lastaction,  t.start,  t.score,  t.mode,  t.proctor,  t.gradeproperties,  t.remoteaddress,  t.lastquestionworked,  t.gradetype,  t.passingscore,  t.classid  FROM testrecord t, user_profiles p, answersheetitem i  WHERE t.userid=p.id  AND i.testrecordid=t.id  AND p.deleted=0  AND t.assignmentid=?  AND t.classid=?  AND i.questiongroup=? ";
        // t.id ASC makes the order deterministic when two attempts share a start time, with the
        // lower id first.
        String orderString = " ORDER BY i.questiongroup ASC, i.questionref ASC, p.id ASC, t.start DESC, t.id ASC";
        
        conditions.add(asgnId);
        conditions.add(classId);
        conditions.add(quGroup);
        
        query.append(queryString);
        addDateAndActivityConditions(query, conditions, start, end, activityStatus);
        query.append(orderString);
        
        return (List<Object[]>) selectListWhere(new ObjectArrayTestRecordDAO(6), query.toString(), "", conditions.toArray());
    }
    
    /**
     * Turns a millisecond timestamp into a Date, treating both null and 0 as "no bound" and
     * returning null. For example, 0L gives null, while 86400000L gives a Date one day after the
     * epoch.
     */
    private static Date getDate(Long l) {
        if (l != null && l.longValue() != 0L) {
            return new Date(l.longValue());
        }
        return null;
    }
    
}

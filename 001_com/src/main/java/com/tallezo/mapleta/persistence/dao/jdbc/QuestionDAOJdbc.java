/*
 * Stores and queries question rows for a JDBC data-access base class: setQueries hands it the four
 * fixed statements, the assign methods bind a QuestionDTO's fields to their placeholders,
 * setEntityKey and getObjectFromResultSet read rows back, and the finder methods append WHERE or
 * extra-FROM fragments to SELECT_QUERY. Revisions are kept in the same table: the current question
 * has latestrevision NULL, and each older copy points at it through latestrevision and shares its
 * uid. That is why most finders filter on latestrevision IS NULL and why the uid, delete and
 * cleanup methods touch both a question and the rows pointing at it.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import dbEdit.AddQuestion;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class QuestionDAOJdbc extends GenericJdbcDAO implements QuestionDAO
{
	/**
	 * Column order here is the order getObjectFromResultSet reads by index, so adding or moving a
	 * column means changing both. The alias q and the trailing space let finders append either a
	 * WHERE clause or a leading ", table" that joins more tables. DISTINCT stops a question from
	 * appearing twice when such a join matches it through several group map rows.
	 */
	private static final String SELECT_QUERY = "SELECT distinct q.id, q.name, q.mode, q.questiontext, q.questionfields, q.private, q.author, q.created, q.algorithm, q.description, q.hint, q.comment, q.info, q.solution, q.lastmodified, q.annotation, q.modedescription, q.tags, q.deleted, q.latestrevision, q.uid  FROM question q ";
	
	/**
	 * The 20 placeholders are bound in this order by assignInsertFields. The appended currval call
	 * selects the id the question_id_seq sequence just produced, and setEntityKey reads that id
	 * from column 1.
	 */
	private static final String INSERT_QUERY = "INSERT INTO question(name, mode, questiontext, questionfields, private, author, created, algorithm, description, hint, comment, info, solution, lastmodified, annotation, modedescription, tags, deleted, latestrevision, uid) " +
    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);SELECT currval('question_id_seq')";
	
	/**
	 * Has 19 SET placeholders followed by the id for the WHERE, matching assignUpdateFields. uid
	 * is not in the SET list, so a normal update keeps the stored uid; only updateRevisions and
	 * updateUid change it.
	 */
	private static final String UPDATE_QUERY = "UPDATE question SET name=?, mode=?, questiontext=?, questionfields=?, private=?, author=?, created=?, algorithm=?, description=?, hint=?, comment=?, info=?, solution=?, lastmodified=?, annotation=?, modedescription=?, tags=?, deleted=?, latestrevision=? " +
	"WHERE id=?";
	
	private static final String DELETE_QUERY = "DELETE from question WHERE id=? ";

	protected void setQueries()
	{
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	/**
	 * Copies the generated key from column 1 of the result set into the DTO, so after an insert
	 * the object carries its database id.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException 
	{
		try
		{
			QuestionDTO question = (QuestionDTO)checkEntity(entity, QuestionDTO.class);
			question.setId(rset.getLong(1));
		} catch (SQLException e)
		{
			throw new DAOException(e);
		}
	}

	protected Boolean isPersistent(Object entity) throws DAOException 
	{
		QuestionDTO question = (QuestionDTO)checkEntity(entity, QuestionDTO.class);
		// Only an id above zero counts as already stored; zero or a negative id marks a question
		// that still needs an insert.
		if (question.getId() > 0)
		{
			return true;
		}
		return false;
	}


	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException 
	{
		QuestionDTO question = (QuestionDTO) checkEntity(entity, QuestionDTO.class);
		try 
		{
			// The post-increment passes the incoming parameterIndex unchanged, so the id is bound
			// at the position the caller gave.
			return setParams(stmt, parameterIndex++, 
					new Object[] { question.getId() });
		}
		catch (Exception e) 
		{
			throw new DAOException(e);
		}
	}

	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException 
	{
		QuestionDTO question = (QuestionDTO) checkEntity(entity, QuestionDTO.class);
		try 
		{
			// The uid is a 36 character UUID followed by "-" and the author id
			if (question.getUid() == null || (question.getUid().length() < 36))
			{
				question.setUid(UUID.randomUUID().toString() + "-" + question.getAuthorId());
			} else
			{
				if (question.getUid().length() >= 36)
				{
					question.setUid(question.getUid().substring(0, 36) + "-" + question.getAuthorId());
				}
			}
			// Values are listed in INSERT_QUERY column order, with the normalised uid last to fill
			// the twentieth placeholder.
			return setParams(stmt, 1, 
					new Object[] { question.getName(), question.getMode(),
					question.getQuestionText(), question.getQuestionFields(), 
					question.isPrivate(), question.getAuthorId(), 
					question.getCreated(), question.getAlgorithm(),
					question.getDescription(), question.getHint(),
					question.getComment(), question.getInfo(), question.getSolution(),
					question.getLastModified(), question.getAnnotation(),
					question.getModeDescription(), question.getTags(),
					question.isDeleted(), question.getLatestRevisionId(),
					question.getUid() });
		} 
		catch (Exception e) {
			throw new DAOException(e);
		}
	}

	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException 
	{
		QuestionDTO question = (QuestionDTO) checkEntity(entity, QuestionDTO.class);
		try 
		{
			// Same field order as the SET list in UPDATE_QUERY, with getId last so it fills the
			// WHERE id=? placeholder.
			return setParams(stmt, 1, 
					new Object[] { question.getName(), question.getMode(),
					question.getQuestionText(), question.getQuestionFields(), 
					question.isPrivate(), question.getAuthorId(), 
					question.getCreated(), question.getAlgorithm(),
					question.getDescription(), question.getHint(),
					question.getComment(), question.getInfo(), question.getSolution(),
					question.getLastModified(), question.getAnnotation(),
					question.getModeDescription(), question.getTags(),
					question.isDeleted(), question.getLatestRevisionId(), question.getId() });
		}
		catch (Exception e) 
		{
			throw new DAOException(e);
		}
	}

	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException
	{
		QuestionDTO question = new QuestionDTO();
		try
		{
			// Reads the 21 columns by position in the exact order of SELECT_QUERY. Note that
			// getLong and getBoolean return 0 and false for SQL NULL, so a current question whose
			// latestrevision is NULL gets 0 here.
			int parameterIndex = 1;
			question.setId(rset.getLong(parameterIndex++));
			question.setName(rset.getString(parameterIndex++));
			question.setMode(rset.getString(parameterIndex++));
			question.setQuestionText(rset.getString(parameterIndex++));
			question.setQuestionFields(rset.getString(parameterIndex++));
			question.setPrivate(rset.getBoolean(parameterIndex++));
			question.setAuthorId(rset.getLong(parameterIndex++));
			question.setCreated(getTimestamp(rset, parameterIndex++));
			question.setAlgorithm(rset.getString(parameterIndex++));
			question.setDescription(rset.getString(parameterIndex++));
			question.setHint(rset.getString(parameterIndex++));
			question.setComment(rset.getString(parameterIndex++));
			question.setInfo(rset.getString(parameterIndex++));
			question.setSolution(rset.getString(parameterIndex++));
			question.setLastModified(getTimestamp(rset, parameterIndex++));
			question.setAnnotation(rset.getString(parameterIndex++));
			question.setModeDescription(rset.getString(parameterIndex++));
			question.setTags(rset.getString(parameterIndex++));
			question.setDeleted(rset.getBoolean(parameterIndex++));
			question.setLatestRevisionId(rset.getLong(parameterIndex++));
			question.setUid(rset.getString(parameterIndex++));
		} catch (Exception e)
		{
			throw new DAOException(e);
		}
		return question;
	}

	public List<QuestionDTO> findAllQuestions() throws DAOException
	{
		return (List<QuestionDTO>)findAll();
	}
	
	public List<QuestionDTO> findAllQuestions(Boolean prvte, Boolean delete) throws DAOException
	{
		// params collects bound values in the same order the fragments are appended, which must
		// match the order of their ? placeholders.
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL ");
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> findShadowed(Long[] otherAdminInCharge) throws DAOException
	{
		// The fragment starts with a comma so it extends SELECT_QUERY's FROM list with the group
		// tables. It returns current questions that are shadow-mapped into groups created by the
		// given admins.
		String sqlClass = ", question_group g, question_group_map m WHERE m.questionid=q.id AND m.questiongroupid=g.id AND m.shadow=TRUE AND q.latestrevision IS NULL AND g.creator IN " + createInCondition(otherAdminInCharge);
		return (List<QuestionDTO>)findListWhere(sqlClass, new Object[] {});
	}
	
	public List<QuestionDTO> getPreviousRevisions(long parentId) throws DAOException
	{
		// Finds the older copies of a question, which are the rows whose latestrevision points at
		// parentId.
		return (List<QuestionDTO>)findListWhere(" WHERE latestrevision=? ", new Object[] {parentId});
	}
	
	public QuestionDTO getQuestion(long questionId) throws DAOException
	{
		return (QuestionDTO)findOneWhere(" WHERE id=? ", new Object[] {questionId});
	}
	
	public List<QuestionDTO> getQuestionNotInGroups(Long[] authors, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		// The author list is used twice: to pick the authors' current questions, and in the NOT IN
		// subquery to drop any of them mapped into a group those same authors created.
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL and author IN " + createInCondition(authors));
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		sql.append(" AND q.id NOT IN (SELECT m.questionid FROM question_group g, question_group_map m WHERE m.questiongroupid=g.id AND g.creator IN " + createInCondition(authors) + ")");
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}

	public List<QuestionDTO> getQuestions(Long[] qids) throws DAOException
	{
		return (List<QuestionDTO>)findListWhere(" WHERE id IN " + createInCondition(qids), new Object[] {});
	}
	
	public List<QuestionDTO> getQuestionsByAuthor(long aid) throws DAOException
	{
		return (List<QuestionDTO>)findListWhere(" WHERE latestrevision IS NULL AND author=? ", new Object[] {aid});
	}
	
	public List<QuestionDTO> getQuestionsByAuthor(Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append(" WHERE latestrevision IS NULL AND author IN " + createInCondition(aids));
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> getQuestionsByGroup(long gid) throws DAOException
	{
		// Unlike the other group finder, this one filters only on deleted=FALSE, so older
		// revisions mapped into the group are returned too.
		return (List<QuestionDTO>)findListWhere(" WHERE deleted=FALSE AND EXISTS (SELECT 1 FROM question_group_map m WHERE m.questionid=q.id AND m.questiongroupid=?)", new Object[] {gid});
	}

	public List<QuestionDTO> getQuestionsByGroup(long gid, Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL ");
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		// An empty or null author array adds no author restriction at all, rather than matching
		// nobody.
		sql.append((aids == null || aids.length == 0) ? "" : (" AND author IN " + createInCondition(aids)));
		// Appended last so gid is the last value in params, matching the placeholder that comes
		// last in the SQL.
		sql.append(addAndCondition(" EXISTS (SELECT 1 FROM question_group_map m WHERE m.questionid=q.id AND m.questiongroupid=?)", gid, params));
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> getQuestionsByGroup(Long[] gids, Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		// Joins through the group map for any of the given groups. The condition below then keeps
		// shadow-mapped questions from any author, plus other questions only when written by one
		// of aids.
		StringBuffer sql = new StringBuffer(", question_group g, question_group_map m WHERE m.questionid=q.id AND m.questiongroupid=g.id AND q.latestrevision IS NULL AND g.id IN " + createInCondition(gids));
		sql.append(addAndEq("q.private", prvte, params));
		sql.append(addAndEq("q.deleted", delete, params));
		sql.append(" AND (m.shadow=TRUE OR q.author IN " + createInCondition(aids) + " ) ");
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> getQuestionsByInfoFields(String info, Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL ");
		// The search term filters the info column; its bound value goes into params before the
		// private and deleted values, in step with the fragment order.
		sql.append(addAndLike("info", info, params));
		sql.append((aids == null || aids.length == 0) ? "" : (" AND author IN " + createInCondition(aids)));
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> getQuestionsByKeyword(String keyword, Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL ");
		// Same shape as the info search, but the term filters the question text.
		sql.append(addAndLike("questiontext", keyword, params));
		sql.append((aids == null || aids.length == 0) ? "" : (" AND author IN " + createInCondition(aids)));
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}
	
	public List<QuestionDTO> getQuestionsByModeDescription(String[] modeDescriptions, Long[] aids, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer(" WHERE latestrevision IS NULL ");
		sql.append((aids == null || aids.length == 0) ? "" : (" AND author IN " + createInCondition(aids)));
		sql.append(addAndEq("private", prvte, params));
		sql.append(addAndEq("deleted", delete, params));
		
		//the "Other" description matches every question whose mode description is not one of the known mode descriptions
		List<String> modeDescList = new ArrayList<String>();
		// modeDescriptions must not be null, since Arrays.asList would throw. Copying into an
		// ArrayList lets "Other" be removed from it.
		modeDescList.addAll(Arrays.asList(modeDescriptions));
		boolean containsOther = false;
		
		if (modeDescList.contains("Other"))
		{
			containsOther = true;
			modeDescList.remove("Other");
		}
		
		// Example: ["A", "Other"] yields " AND ( modedescription IN (A) OR modedescription NOT IN
		// (known list) ) ". ["Other"] alone yields only the NOT IN part. An empty array adds no
		// mode condition, so every mode description matches.
		if (!modeDescList.isEmpty() || containsOther)
		{
			sql.append(" AND ( ");
			if (!modeDescList.isEmpty())
			{
				sql.append(" modedescription IN ");
				sql.append(createInCondition(modeDescList.toArray()));
			}
			if (containsOther)
			{
				
				//if the condition already contains something (see above if !modeDescList.isEmpty()) then append with OR. Otherwise directly enter the condition
				String modeDescCondition = modeDescList.isEmpty() ? " modedescription NOT IN " : " OR modedescription NOT IN ";
				sql.append(modeDescCondition);
				sql.append(createInCondition(AddQuestion.getListOfModeDescriptions()));
			}


			sql.append(" ) ");
		}
		
		return (List<QuestionDTO>)findListWhere(sql.toString(), params.toArray());
	}

	public void updateRevisions(Long sourceId, Long revisionId, String uid) throws DAOException
	{
		// Flattens the revision chain. Rows that pointed at sourceId are repointed at revisionId,
		// and then sourceId itself is marked as an older copy of revisionId. All of them take the
		// new uid. Example: source 10 with older copies 4 and 7 and new revision 15 leaves 4, 7
		// and 10 all with latestrevision=15.
		update("UPDATE question SET latestrevision=?, uid=? WHERE latestrevision=?", new Object[] { revisionId, uid, sourceId });
		update("UPDATE question SET latestrevision=?, uid=? WHERE id=?", new Object[] { revisionId, uid, sourceId });
	}

	public List<String> getInfoFields(Long[] adminInCharge, Boolean prvte, Boolean delete) throws DAOException
	{
		List<Object> params = new ArrayList<Object>();
		// Has no DISTINCT, so the same info text is returned once per matching question; the
		// group-based overload below removes duplicates.
		StringBuffer query = new StringBuffer("SELECT info FROM question WHERE latestrevision IS NULL ");
		
		query.append((adminInCharge == null || adminInCharge.length == 0) ? "" : (" AND author IN " + createInCondition(adminInCharge)));
		query.append(addAndEq("private", prvte, params));
		query.append(addAndEq("deleted", delete, params));
		return selectListWhere(new BaseJdbcDAO.StringDAO(), query.toString(), "", params.toArray());
	}
	
	public List<String> getInfoFields(long parentGroupId) throws DAOException
	{
		// Collects distinct info values of current, undeleted questions in groups whose parent is
		// the given group.
		String query = "SELECT DISTINCT q.info FROM question q, question_group g, question_group_map m WHERE q.latestrevision IS NULL AND q.deleted=FALSE AND m.questiongroupid=g.id AND m.questionid=q.id AND g.parent=?";
		return selectListWhere(new BaseJdbcDAO.StringDAO(), query, "", new Object[] {parentGroupId});
	}

	public Integer countAssignmentReferences(long questionId) throws DAOException
	{
		// getCount is given a table name plus condition rather than a full SELECT statement.
		String query = "assignment_question_group_map a where a.questionid=?";
		return getCount(query, "", new Object[] {questionId});
	}
	
	public Integer countQuestionGroupReferences(long questionId) throws DAOException
	{
		// Counts only shadow mappings; ordinary group mappings of the question are not included.
		String query = "question_group_map a where a.questionid=? AND a.shadow=true";
		return getCount(query, "", new Object[] {questionId});
	}
	
	public Integer countResponses(long questionId) throws DAOException
	{
		String query = "answersheetitem a where a.question=?";
		return getCount(query, "", new Object[] {questionId});
	}

	public List<Long> getQuestionsIdsByGroup(long groupId) throws DAOException
	{
		final String qs = " SELECT id FROM question q ";
		final String where = " WHERE deleted=FALSE AND EXISTS (SELECT 1 FROM question_group_map m WHERE m.questionid=q.id AND m.questiongroupid=?)";
		// Same filter as getQuestionsByGroup(long), but only the ids are selected and returned as
		// Longs.
		return selectListWhere(new BaseJdbcDAO.LongDAO(), qs, where, new Object[] { groupId });
	}

	public Long getLatestRevisionById(long questionId) throws DAOException
	{ 
		final String qs =  " SELECT latestrevision FROM question WHERE id=? ";
		final String where = "";
		return (Long) selectOneWhere(new BaseJdbcDAO.LongDAO(), qs, where, new Object[] { questionId });
	}

	public List<QuestionDTO> getQuestionsByAssignmentId(Long[] asgnIds) throws DAOException
	{

		// "1=?" bound to 1 is always true and only supplies a placeholder. The real filter goes
		// through the nested subqueries: assignments to their question groups, then to the
		// questions mapped into those groups.
		String query =  "where 1=?" +
				" and id in" +
				" (select questionid from assignment_question_group_map" +
				" where" +
				" groupid in (select id from assignment_question_group where assignmentid in " + createInCondition(asgnIds) + "))";
		return findListWhere(query, new Object[] { 1 });
	}

	public int delete(List<Long> questionIds) throws DAOException
	{
		// Delete the revisions of the questions first, then the questions themselves
		String query =  " DELETE FROM question WHERE latestrevision = ? ";
		// Returns the sum of the counts returned by the two delete steps. Example: one id with two
		// older revisions gives 2 + 1 = 3 if each step reports rows removed.
		int counter = 0;
		counter += this.deleteByField(query, questionIds);
		counter += this.deleteByIds(questionIds);
		return counter;
	}

	public boolean canDelete(Long questionId) throws DAOException
	{
		// The same questionId fills all four placeholders. The checks cover the question and its
		// older revisions, each tested for assignment mappings and for answer sheet items. Any
		// match makes the query return a row.
		String query = " SELECT 1 WHERE" +
				" EXISTS (" +
				"  SELECT questionid FROM assignment_question_group_map WHERE questionid = ?" +
				"  )" +
				" OR" +
				" EXISTS (" +
				"  SELECT 1 FROM answersheetitem WHERE question = ?" +
				"  )" +
				" OR" +
				" EXISTS (" +
				" SELECT 1 FROM question q, assignment_question_group_map a WHERE q.latestrevision = ? AND a.questionid = q.id" +
				"  )" +
				" OR" +
				" EXISTS (" +
				" SELECT 1 FROM question q, answersheetitem a WHERE q.latestrevision = ? AND a.question = q.id" +
				"  ) ";

		Integer resultNumber = getInt(query, new Object[] { questionId, questionId, questionId, questionId });

		// Deletion is allowed only when getInt yields 0, meaning none of the four EXISTS checks
		// matched.
		if(resultNumber == 0)
		{
			return true;
		}

		return false;
	}

	public List<Long> getDeletedQuestionsIdsToCleanup(Long classId) throws DAOException
	{
		// classId is bound to the author column. The query selects that author's deleted questions
		// where neither the question nor any revision pointing at it is used by an assignment or
		// an answer sheet item.
		String query = " SELECT id " +
				" FROM question qq " +
				" WHERE author = ? " +
				" AND deleted = TRUE " +
				" AND NOT EXISTS ( " +
				" SELECT questionid FROM assignment_question_group_map WHERE questionid = qq.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM answersheetitem WHERE question = qq.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM question q, assignment_question_group_map a WHERE q.latestrevision = qq.id AND a.questionid = q.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM question q, answersheetitem a WHERE q.latestrevision = qq.id AND a.question = q.id " +
				" ) ";

		return selectListWhere(new BaseJdbcDAO.LongDAO(), query, "", new Object[] { classId });
	}

	public List<Long> getRevisionQuestionsIdsToCleanup(Long classId) throws DAOException
	{
		// Same reference checks as getDeletedQuestionsIdsToCleanup, but it selects that author's
		// older revision rows (latestrevision set) instead of deleted questions.
		String query = " SELECT id " +
				" FROM question qq " +
				" WHERE author = ? " +
				" AND latestrevision IS NOT NULL" +
				" AND NOT EXISTS ( " +
				" SELECT questionid FROM assignment_question_group_map WHERE questionid = qq.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM answersheetitem WHERE question = qq.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM question q, assignment_question_group_map a WHERE q.latestrevision = qq.id AND a.questionid = q.id " +
				" ) " +
				"AND NOT EXISTS ( " +
				" SELECT 1 FROM question q, answersheetitem a WHERE q.latestrevision = qq.id AND a.question = q.id " +
				" ) ";

		return selectListWhere(new BaseJdbcDAO.LongDAO(), query, "", new Object[] { classId });
	}

	public Long getQuestionIdByUid(String uid) throws DAOException
	{
		// Revisions share a uid, so MAX(id) picks the highest id among them. When no row matches,
		// MAX yields NULL and the method returns -1.
		Long id = (Long) selectOneWhere(new BaseJdbcDAO.LongDAO(), " SELECT MAX(id) FROM question WHERE uid=? ", "", new Object[] { uid });
		return (id == null ? -1 : id);
	}

	public void updateUid(long questionId, String uid) throws DAOException
	{
		// Updates the older revisions first and then the question itself, so the whole chain ends
		// up sharing the new uid.
		update("UPDATE question SET uid=? WHERE latestrevision=?", new Object[] {uid, questionId});
		update("UPDATE question SET uid=? WHERE id=?", new Object[] {uid, questionId});
	}

	public String getUidByQuestionId(long questionId) throws DAOException
	{
		return (String) selectOneWhere(new BaseJdbcDAO.StringDAO(), " SELECT uid FROM question WHERE id=? ", "", new Object[] { questionId });
	}
}

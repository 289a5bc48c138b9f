package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionGroupMapDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.QuestionGroupMapDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * This is the Jdbc implementation of the question_group_map table. A row is identified by
 * questiongroupid and questionid together; the table has no id column.
 */
public class QuestionGroupMapDAOJdbc extends GenericJdbcDAO implements QuestionGroupMapDAO {

	private static final String SELECT_QUERY = "SELECT m.questiongroupid, m.questionid, m.shadow FROM question_group_map m ";
	private static final String INSERT_QUERY = "INSERT INTO question_group_map(questiongroupid, questionid, shadow) VALUES (?, ?, ?)";
	private static final String UPDATE_QUERY = "UPDATE question_group_map SET shadow=? WHERE questiongroupid=? AND questionid=?";
	private static final String DELETE_QUERY = "DELETE FROM question_group_map WHERE questiongroupid=? AND questionid=?";

	@Override
	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}

	@Override
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		// The insert returns no generated key.
	}

	@Override
	protected Boolean isPersistent(Object entity) throws DAOException {
		// Unknown without a lookup: save updates the row and inserts it when none was updated.
		return null;
	}

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		QuestionGroupMapDTO dto = checkEntity(entity, QuestionGroupMapDTO.class);
		try {
			return setParams(stmt, parameterIndex, new Object[] { dto.getQuestionGroupId(), dto.getQuestionId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		QuestionGroupMapDTO dto = checkEntity(entity, QuestionGroupMapDTO.class);
		try {
			return setParams(stmt, 1, new Object[] { dto.getQuestionGroupId(), dto.getQuestionId(), dto.isShadow() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		QuestionGroupMapDTO dto = checkEntity(entity, QuestionGroupMapDTO.class);
		try {
			// The key fields come last, for the WHERE clause.
			return setParams(stmt, 1, new Object[] { dto.isShadow(), dto.getQuestionGroupId(), dto.getQuestionId() });
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	@Override
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		QuestionGroupMapDTO dto = new QuestionGroupMapDTO();
		try {
			int parameterIndex = 1;
			dto.setQuestionGroupId(rset.getLong(parameterIndex++));
			dto.setQuestionId(rset.getLong(parameterIndex++));
			dto.setShadow(rset.getBoolean(parameterIndex++));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return dto;
	}

	public void addQuestionToGroup(long questionId, long groupId) throws DAOException {
		// The insert selects its values only when the pair is not mapped yet, so a question is
		// never placed twice in one group.
		insert("INSERT INTO question_group_map(questiongroupid, questionid, shadow) SELECT ?, ?, FALSE "
				+ "WHERE NOT EXISTS (SELECT 1 FROM question_group_map WHERE questiongroupid=? AND questionid=?)",
				new Object[] { groupId, questionId, groupId, questionId });
	}

	public int removeQuestionFromAllGroups(long questionId) throws DAOException {
		return delete("DELETE FROM question_group_map WHERE questionid=?", new Object[] { questionId });
	}

	public Integer countQuestionsInGroup(long groupId) throws DAOException {
		// Counts the questions getQuestionsByGroup lists: deleted questions are left out.
		return getCount("question_group_map m, question q", " WHERE m.questionid=q.id AND q.deleted=FALSE AND m.questiongroupid=? ",
				new Object[] { groupId });
	}
}

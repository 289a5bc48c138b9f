/*
 * Stores ConverterDTO rows in the converter table, whose key is location, topic and question
 * together; questionid is the one non-key value. There is no generated id, so setEntityKey does
 * nothing and isPersistent leaves the choice between insert and update undecided. The insert lists
 * questionid first and the key columns after it. This matches UPDATE_QUERY's SET questionid
 * followed by its WHERE on the key, so both statements share one bind method. getByLocation and
 * locationExists query by location alone.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ConverterDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * JDBC DAO for the converter table, keyed by location, topic and question.
 */
public class ConverterDAOJdbc extends GenericJdbcDAO implements ConverterDAO {

    /**
     * Read in this order: location as text, topic and question as int, questionid as long.
     */
    private static final String SELECT_QUERY = "SELECT c.location, c.topic, c.question, c.questionid FROM converter c ";

    /**
     * questionid comes first so that the insert binds in the same order as UPDATE_QUERY's one SET
     * value and three WHERE values.
     */
    private static final String INSERT_QUERY =
            "INSERT INTO converter(questionid, location, topic, question) VALUES (?, ?, ?, ?)";

    private static final String UPDATE_QUERY =
            "UPDATE converter SET questionid=? WHERE location=? AND topic=? AND question=?";

    private static final String DELETE_QUERY = "DELETE FROM converter WHERE location=? AND topic=? AND question=?";

    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The key is the caller's location, topic and question, so nothing is read back after an
     * insert.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    }

    /**
     * Unknown, so save updates the row and inserts it when there is none.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        checkEntity(entity, ConverterDTO.class);
        return null;
    }

    /**
     * Binds the three key values in the order of the WHERE clause of DELETE_QUERY: location,
     * topic, question.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        ConverterDTO dto = checkEntity(entity, ConverterDTO.class);
        try {
            return setParams(stmt, parameterIndex, dto.getLocation(), dto.getTopic(), dto.getQuestion());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * The insert and the update bind the same values, the key last.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        ConverterDTO dto = checkEntity(entity, ConverterDTO.class);
        try {
            return setParams(stmt, 1, dto.getQuestionId(), dto.getLocation(), dto.getTopic(), dto.getQuestion());
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        // Works only while INSERT_QUERY and UPDATE_QUERY both keep questionid first and the three
        // key columns after it, in the same order.
        return assignInsertFields(stmt, entity);
    }

    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        ConverterDTO dto = new ConverterDTO();
        try {
            int index = 1;
            dto.setLocation(rset.getString(index++));
            dto.setTopic(rset.getInt(index++));
            dto.setQuestion(rset.getInt(index++));
            dto.setQuestionId(rset.getLong(index++));
        } catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }

    @SuppressWarnings("unchecked")
    public List<ConverterDTO> getByLocation(String location) throws DAOException {
        // Rows of one location come back sorted by topic, then by question within each topic.
        return findListWhere(" WHERE c.location=? ORDER BY c.topic, c.question ", location);
    }

    public boolean locationExists(String location) throws DAOException {
        // The query returns the constant 1 for a matching row; the method gives true only when
        // getInt yields 1.
        return getInt("SELECT 1 FROM converter WHERE location=?", location) == 1;
    }
}

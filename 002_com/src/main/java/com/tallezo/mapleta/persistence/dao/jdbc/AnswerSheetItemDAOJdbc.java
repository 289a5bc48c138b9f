package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;

import java.util.Collection;
import java.util.List;

/**
 * Answer-sheet items converted from the file records keep the question they answered as a place
 * in a question bank: the bank location (qblocation) and the zero-based topic (qbtopic) and
 * question (qbquestion) indexes, the same key the converter table gives the stored question id
 * for. Items of the tests graded here are stored by save, without such a place.
 */
public class AnswerSheetItemDAOJdbc extends BaseJdbcDAO implements AnswerSheetItemDAO
{
    private static final String INSERT_QUERY =
            "INSERT INTO answersheetitem(testrecordid, question, questiongroup, questionref, questionindex, " +
            "grade, weighting, questiontype, searchableresponsestring, comment) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING id";

    /**
     * Stores a new item (an AnswerSheetItemDTO whose id is 0 or less) and takes the id the
     * database gives it; stored items are not changed.
     */
    public void save(Object entity) throws DAOException
    {
        AnswerSheetItemDTO dto = (AnswerSheetItemDTO) entity;
        if (dto.getId() > 0)
        {
            return;
        }
        Long id = selectOneWhere(new BaseJdbcDAO.LongDAO(), INSERT_QUERY, "",
                dto.getTestRecordId(), dto.getQuestionId(), dto.getQuestionGroup(), dto.getQuestionRef(),
                dto.getQuestionIndex(), dto.getGrade(), dto.getWeighting(), dto.getQuestionType(),
                dto.getSearchableResponseString(), dto.getComment());
        dto.setId(id.longValue());
    }

    public void save(Collection<? extends Object> list) throws DAOException
    {
        for (Object entity : list)
        {
            save(entity);
        }
    }

    /**
     * Removes the items of every test record owned by this user.
     */
    public int deleteByUserId(long userId) throws DAOException
    {
        String queryString = " DELETE FROM answersheetitem " +
                " WHERE testrecordid IN " +
                "( SELECT t.id FROM testrecord t WHERE t.userid=? )";

        return super.delete(queryString, userId);
    }

    public List<String> findAllQBLocations() throws DAOException
    {
        return selectListWhere(new BaseJdbcDAO.StringDAO(),
                " SELECT DISTINCT a.qblocation FROM answersheetitem a WHERE a.qblocation IS NOT NULL ", "");
    }

    /**
     * The class is matched through the test records of the items.
     */
    public List<String> findQBLocationsForClass(String dirName) throws DAOException
    {
        return selectListWhere(new BaseJdbcDAO.StringDAO(),
                " SELECT DISTINCT a.qblocation FROM answersheetitem a, testrecord t, classes c " +
                " WHERE a.testrecordid=t.id AND t.classid=c.cid AND c.dirname=? AND a.qblocation IS NOT NULL ",
                "", dirName);
    }

    /**
     * Items whose place has no converter row keep their question.
     */
    public int updateQuestionRefs(String location) throws DAOException
    {
        String queryString = " UPDATE answersheetitem SET question=c.questionid FROM converter c " +
                " WHERE answersheetitem.qblocation=? AND c.location=answersheetitem.qblocation " +
                " AND c.topic=answersheetitem.qbtopic AND c.question=answersheetitem.qbquestion ";

        return super.update(queryString, location);
    }
}

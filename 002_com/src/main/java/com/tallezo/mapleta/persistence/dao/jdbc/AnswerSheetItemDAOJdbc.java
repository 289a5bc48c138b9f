package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AnswerSheetItemDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;

import java.util.List;

/**
 * Answer-sheet items converted from the file records keep the question they answered as a place
 * in a question bank: the bank location (qblocation) and the zero-based topic (qbtopic) and
 * question (qbquestion) indexes, the same key the converter table gives the stored question id
 * for.
 */
public class AnswerSheetItemDAOJdbc extends BaseJdbcDAO implements AnswerSheetItemDAO
{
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

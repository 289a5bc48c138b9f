package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.persistence.dao.QuestionGroupUserDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;

/**
 * Jdbc form of QuestionGroupUserDAO. No table backs it yet: the generic operations are those of
 * BaseJdbcDAO, which store and find nothing.
 */
public class QuestionGroupUserDAOJdbc extends BaseJdbcDAO implements QuestionGroupUserDAO
{
}

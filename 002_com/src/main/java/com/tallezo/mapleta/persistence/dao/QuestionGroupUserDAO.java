package com.tallezo.mapleta.persistence.dao;

/**
 * Data access for the users of question groups. Nothing reads them through this DAO yet, so it
 * offers only the generic operations.
 */
public interface QuestionGroupUserDAO extends GenericDAO
{
}

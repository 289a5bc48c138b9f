package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.util.List;

/**
 * Deletions of answer-sheet items and the question-bank references they keep from the file
 * records converted into the database; every method reports storage failures as DAOException.
 */
public interface AnswerSheetItemDAO extends GenericDAO
{
    /**
     * Deletes the items of every test record of the user.
     * 
     * @return The rows affected
     */
    public int deleteByUserId(long userId) throws DAOException;

    /**
     * The distinct question-bank locations the items refer to.
     */
    public List<String> findAllQBLocations() throws DAOException;

    /**
     * The distinct question-bank locations that the items of the class with the given directory
     * refer to.
     */
    public List<String> findQBLocationsForClass(String dirName) throws DAOException;

    /**
     * Points the items that refer to a question of the bank at the given location to the stored
     * question the converter recorded for it.
     * 
     * @return The rows affected
     */
    public int updateQuestionRefs(String location) throws DAOException;
}

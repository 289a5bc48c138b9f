package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.QuestionSorterPager;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import java.util.List;
import java.util.UUID;

/**
 * DAO for QuestionDTO. A question is known both by a numeric id and by a UUID, and its revisions
 * form a chain that can be reached from either key. getQuestionIdByUid and getUidByQuestionId move
 * between the two keys, but the latter returns the uid as a String, so callers parse it before
 * passing it to the UUID lookups. The count methods and getLatestRevisionById return boxed values,
 * and getLatestRevisionById is null when a question has no revisions, so unboxing its result
 * without a check throws NullPointerException. canDelete and the two cleanup lookups both work
 * from the reference counts (assignments, question groups, responses), so a new kind of reference
 * has to be reflected in all of them together.
 */
public interface QuestionDAO extends GenericDAO
{
   /**
    * Returns a list of Questions based on an AssignmentID.<br>
    * @param assignmentIDs an Array of the assignmentIDs to get questions for.
    * @return A <code>List[QuestionDTO]</code>
    * @throws DAOException if there is an error in retrieving the question DTO from
    *                      the data store.
    */
    public List<QuestionDTO> getQuestionsByAssignmentId (Long[] assignmentIDs)  throws DAOException;


    /**
     * Returns a list of questions based on an assignmentID with optional sorting
     * @param assignmentIDs
     * @param sorter an optional <code>QuestionSorterPager</code> containing sorting and paging
     * @return  A <code>List[QuestionDTO]</code>
     * @throws DAOException
     */
    public List<QuestionDTO> getQuestionsByAssignmentId (Long[] assignmentIDs, QuestionSorterPager sorter)  throws DAOException;

    
    /**
     * Does count instead of select
     * @param assignmentIDs
     * @return
     * @throws DAOException
     */
    public Integer countQuestionsByAssignmentId(Long[] assignmentIDs) throws DAOException;

    /**
     * Take question id and return all previous revisions for the question
     * @param id question id
     * @return a list of previous revisions 
     * @throws DAOException if any error occurs.
     */
    public List<QuestionDTO> getPreviousRevisions(long id) throws DAOException;

    /**
     * Use question UID for identification of question
     * @param uid the question's uid
     * @return a list of previous revisions
     * @throws DAOException if any error occurs. 
     */
    public List<QuestionDTO> getPreviousRevisions(UUID uid) throws DAOException;


    /**
     * Store provided questionId revisionId in revisions table for the question.
     * Also provide questionId reference in the question itself
     * @param rootQuestionId id of the question that is a root for this revision
     * @param revisionId id of the question that is a revision of another question
     * @param rootUid optional uid of the root question
     * @throws DAOException  if any error occurs.
     */
    public void updateRevisions(Long rootQuestionId, Long revisionId, UUID rootUid) throws DAOException;

    
    /**
     * Delete the questions by the given ids.
     * @param questionIds ids of the questions to be removed
     * @return number of deleted rows
     * @throws DAOException if any error occurs
     */
    public int delete(List<Long> questionIds) throws DAOException;

    /**
     * Returns a list of questions that shadow provided questions (questions that mark the passed question as revised)
     * @param ids ids of the questions
     * @return a list of Question DTOs
     * @throws DAOException if any error occurs.
     */
    public List<QuestionDTO> findShadowed(Long[] ids)  throws DAOException;

    /**
     * Returns a question's DTO
     * @param id question's DTO identifier
     * @return question's DTO or null if no question for such id is found
     * @throws DAOException if there is an error in retrieving the question from the data store.
     */
    public QuestionDTO getQuestion(long id) throws DAOException;
    /**
     * Use uid to find the question
     * @param uid of the question
     * @return the revision DTO 
     * @throws DAOException if any error occurs
     */
    public QuestionDTO getQuestionRevision(UUID uid) throws DAOException;

    /**
     * Returns the questions with the given ids
     * @return a list of Question DTOs
     * @throws DAOException if there is an error in retrieving the questions from the data store
     */
    public List<QuestionDTO> getQuestions(Long[] ids) throws DAOException;

    /**
     * Returns a collection of questions with hints given as separate question bodies
     * @return a list of Question DTOs
     * @throws DAOException if there is an error in retrieving the questions from the data store
     */
    public List<QuestionDTO> getLegacyHints() throws DAOException;


    /**
     * Returns number of assignments referencing the question by given id
     * @param questionId question's id
     * @return 0 if no assignments reference the question or number of assignment references
     * @throws DAOException if any error occurs
     */
    public Integer countAssignmentReferences(long questionId) throws DAOException;

    /**
     * Returns number of question groups referencing the question by given id
     * @param questionId question's id
     * @return 0 if no question groups reference the question or number of question group references
     * @throws DAOException if any error occurs
     */
    public Integer countQuestionGroupReferences(long questionId) throws DAOException;

    /**
     * Returns number of responses referencing the question by given id
     * @param questionId question's id
     * @return 0 if no responses reference the question or number of responses references
     * @throws DAOException if any error occurs
     */
    public Integer countResponses(long questionId) throws DAOException;
    
    /**
     * Find the latest revision in the chain of question revisions. If no revisions return null.
     * @param questionId
     * @return question id of the latest revision
     * @throws DAOException
     */
    public Long getLatestRevisionById(long questionId) throws DAOException;
        
    /**
     * Checks if the question can be deleted (no assessments, quiz references, etc).
     * @param questionId
     * @return true if question can be deleted and question not referenced anywhere
     * @throws DAOException
     */
    public boolean canDelete(Long questionId) throws DAOException;
    
    /**
     * Selects ids of questions not referenced by anything anywhere, so they can be cleaned up.
     * @param questionId question that has been removed and presumably has chances to be deleted fully.
     * @return list of question ids to clean up
     * @throws DAOException
     */
    public List<Long> getDeletedQuestionsIdsToCleanup(Long questionId) throws DAOException;
    
    /**
     * Selects ids of question revisions not referenced by anything anywhere, so they can be cleaned up.
     * @param questionId question revision deleted.
     * @return list of question ids to clean up
     * @throws DAOException
     */
    public List<Long> getRevisionQuestionsIdsToCleanup(Long questionId) throws DAOException;

    /**
     * Converts UUID to legacy question id
     * @param uid
     * @return
     * @throws DAOException
     */
    public Long getQuestionIdByUid(UUID uid) throws DAOException;
    
    /**
     * Maps question id to question uid
     * @param questionId question id
     * @return question uid
     * @throws DAOException
     */
    public String getUidByQuestionId(long questionId) throws DAOException;
    
    /**
     * Returns the current revision of the question with the given uid
     * @param uid
     * @return
     * @throws DAOException
     */
    public QuestionDTO getCurrentRevision(UUID uid) throws DAOException;
    
    /**
     * Returns questions that have no uids yet
     * @throws DAOException
     */
    public List<QuestionDTO> getQuestionsWithoutUids(long nextId) throws DAOException;
    
    /**
     * Create uid and use it to create resource header and subject association
     * @param q question
     * @throws DAOException
     */
    public UUID createHeaderAndUidForQuestion(QuestionDTO q) throws DAOException;
    
    /**
     * Update attribution of the question with the given uid
     * @param uid question uid
     * @param originalAuthorUid original author uid
     * @param currentAuthorUid current author uid
     * @param revisionAttributed whether full revision attribution is used
     * @throws DAOException
     */
    public int updateQuestionAttribution(UUID uid, UUID originalAuthorUid, UUID currentAuthorUid, boolean revisionAttributed)
        throws DAOException;
}

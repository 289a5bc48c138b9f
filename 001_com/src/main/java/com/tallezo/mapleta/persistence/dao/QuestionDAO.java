package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import java.util.List;

/**
 * Question lookups, revision tracking and cleanup. Older revisions point at their newest one
 * through the latestrevision column, which the assignment lookup by question relies on.
 */
public interface QuestionDAO extends GenericDAO
{
    /**
     * Several ids in, one list of info field strings out, unlike the single-id
     * getInfoFields(long).
     */
    public List<String> getInfoFields(Long[] ids,Boolean includeDeleted, Boolean includeInactive)throws DAOException;
    public List<QuestionDTO> getQuestionNotInGroups(Long[] ids,
            Boolean includeDeleted, Boolean includeInactive)throws DAOException;
    /**
     * The short overloads of findAllQuestions, getQuestionsByAuthor and getQuestionsByGroup take
     * no deleted or inactive flags. The longer forms take them as Boolean objects, which may be
     * null.
     */
    public List<QuestionDTO> findAllQuestions()throws DAOException;
    public List<QuestionDTO> findAllQuestions(Boolean includeDeleted,Boolean includeInactive)throws DAOException;
    public List<QuestionDTO> getQuestionsByAuthor(long id)throws DAOException;
    public List<QuestionDTO> getQuestionsByAuthor(Long[] ids ,Boolean includeDeleted, Boolean includeInactive)throws DAOException;
    public List<QuestionDTO> getQuestionsByGroup(long id) throws DAOException;
    public List<QuestionDTO> getQuestionsByGroup(long id, Long[] uids,
            Boolean includeDeleted, Boolean includeInactive) throws DAOException;
    public List<QuestionDTO> getQuestionsByGroup(Long[] ids,Long[] uids,
            Boolean includeDeleted, Boolean includeInactive) throws DAOException;
    public List<QuestionDTO> getQuestionsByModeDescription(String[] modes, Long[] ids,
            Boolean includeDeleted, Boolean includeInactive) throws DAOException;
    public List<QuestionDTO> getQuestionsByKeyword(String keyword, Long[] ids,
            Boolean includeDeleted, Boolean includeInactive) throws DAOException;
    public List<QuestionDTO> getQuestionsByInfoFields(String keyword, Long[] ids,
            Boolean includeDeleted, Boolean includeInactive) throws DAOException;
    public List<QuestionDTO> getQuestionsByAssignmentId(Long[] assignmentId)throws DAOException;
    public List<QuestionDTO> getPreviousRevisions(long latestRevision)throws DAOException;
    /**
     * Writes the latest revision and the unique name together for one question id.
     */
    public void updateRevisions(Long id, Long latestRevision, String uniqueName) throws DAOException;
    public List<QuestionDTO> findShadowed(Long[] ids) throws DAOException;
    public QuestionDTO getQuestion(long id)throws DAOException;
    public List<QuestionDTO> getQuestions(Long[] ids)throws DAOException;
    public List<String> getInfoFields(long id)throws DAOException;
    public Integer countAssignmentReferences(long id)throws DAOException;
    public Integer countQuestionGroupReferences(long id)throws DAOException;
    public Integer countResponses(long id) throws DAOException;
    public List<Long> getQuestionsIdsByGroup(long id)throws DAOException;
    public Long getLatestRevisionById(long id)throws DAOException;
    /**
     * The cleanup lookups below return List<Long> and can be passed here as is.
     * getRevisionQuestionsIdsToCleanup may return null, so check for that before passing its
     * result.
     */
    public int delete(List<Long> ids) throws DAOException;
    
    /**
     * Returns true if this question is not attached to an assignment and 
     * has not been used to calculate a score in any attempt.
     */
    public boolean canDelete(Long id) throws DAOException;
    /**
     * Gets the IDs of the deleted revisions which are eligible to be removed,
     * given the input question.  If the given question is a deleted revision
     * which is not attached to any assignment and has not been used to 
     * calculate a score in any attempt, then this method will return
     * the given question and any previous deleted versions which are not
     * attached to any assignments.
     */
    public List<Long> getDeletedQuestionsIdsToCleanup(Long id) throws DAOException;
    /**
     * Returns a list of all revisions associated with the given question ID
     * including the original.  If this question is the latest revision,
     * all previous revisions will be returned. If this question is not the
     * latest revision, the list will include all previous revisions up to
     * and including this one.  This method will return null if the given
     * question doesn't exist.
     */
    public List<Long> getRevisionQuestionsIdsToCleanup(Long id) throws DAOException;
    /**
     * Get an object from database by its UID
     * Used to import an object from another database
     * 
     * @param uid the unique (universal) id for the object
     * @return The object id or null if not found
     */
    public Long getQuestionIdByUid(String uid) throws DAOException;
    /**
     * Sets the uid that getQuestionIdByUid matches, so an imported question can be found again by
     * it.
     */
    public void updateUid(long id, String uid) throws DAOException;
    public String getUidByQuestionId(long questionId) throws DAOException;
}

package com.tallezo.mapleta.persistence.service.question;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import dbEdit.LocalTest;

import gateway.question.InitException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Service-layer access to questions. Methods taking authorIds, _private and deleted narrow the
 * result by author, privacy and deleted state together. Uids take the form of a 36-character UUID
 * string, then "-" and a numeric suffix.
 */
public interface IQuestionServiceProvider extends IBaseServiceProvider {
    /**
     * Delete the given questions from the database
     * @param questionIds The questions to remove
     * @return The number of questions deleted
     * @throws ServiceProviderException
     */
    public int delete(List<Long> questionIds)
        throws ServiceProviderException;

    /**
     * Determine if the given question can be deleted or not.
     * @param questionId The question ID to check
     * @return True if this question can be deleted, false otherwise
     * @throws ServiceProviderException
     */
    public boolean canDelete(Long questionId)
    	throws ServiceProviderException;

    /**
     * Get all question fields that are used in any of the questions in the given group
     * @param parentGroupId The parent group
     * @return A list of all fields in a group
     * @throws ServiceProviderException
     */
    public List<String> getInfoFields(long parentGroupId)
    throws ServiceProviderException;

    /**
     * Return all questions in the given group
     * @param groupId The ID of the group
     * @return Questions in the given group
     * @throws ServiceProviderException
     */
    public List<QuestionDTO> getQuestionsByGroup(long groupId)
    throws ServiceProviderException;


    /**
     * Count the number of references for this question
     * @param id
     * @return
     * @throws ServiceProviderException
     */
    public Integer countAllReferences(long id)
    throws ServiceProviderException;

    /**
     * Count the number of assignment references for this question.
     * @param id
     * @return
     * @throws ServiceProviderException
     */
    public Integer countAssignmentReferences(long id)
    throws ServiceProviderException;

    /**
     * Count the number of question groups for this question
     * @param id
     * @return
     * @throws ServiceProviderException
     */
    public Integer countQuestionGroupReferences(long id)
    throws ServiceProviderException;

    /**
     * Count the number of question grades for this question
     * @param id The question ID
     * @return the number of question grades that reference this question
     * @throws ServiceProviderException
     */
    public Integer countResponses(long id)
    throws ServiceProviderException;
    /**
     * Get question ids of all questions that are a part of this question group
     *
     * @param groupId
     * @return
     * @throws ServiceProviderException
     */
    public List<Long> getQuestionsIdsByGroup(long groupId)
    throws ServiceProviderException;

    /**
     * Get the id of the latest revision for this question
     *
     * @return id of the latest revision
     * @throws ServiceProviderException
     */
    public Long getLatestRevisionById(long id)
    throws ServiceProviderException;


    /**
     * @param clsId
     * @return
     * @throws ServiceProviderException
     */
	public List<Long> getDeletedQuestionsIdsToCleanup(Long clsId)
		throws ServiceProviderException;

	/**
	 * @param clsId
	 * @return
	 * @throws ServiceProviderException
	 */
	public List<Long> getRevisionQuestionsIdsToCleanup(Long clsId)
		throws ServiceProviderException;
	/**
	 * @param dto
	 * @return
	 * @throws ServiceProviderException
	 */
	public Long getQuestionIdByUidInClass(QuestionDTO dto, long classId)
			throws ServiceProviderException;
	/**
	 * @param qId
	 * @return
	 * @throws ServiceProviderException
	 */
	public String getUidByQuestionId(long qId)
		throws ServiceProviderException;
	/**
	 * @param dto
	 * @throws ServiceProviderException
	 */
	public boolean updateUid(QuestionDTO dto)
		throws ServiceProviderException;
	/**
	 * @return
	 * @throws ServiceProviderException
	 */
	public List<QuestionDTO> findShadowed(Long[] mapIds)
		throws ServiceProviderException;

	public QuestionDTO getQuestion(long id) throws ServiceProviderException;

	/**
	 * @param asgnIds
	 * @return
	 */
	public List<QuestionDTO> getQuestionsByAssignmentId(Long[] asgnIds) throws ServiceProviderException;
	
    /**
     * Returns the all questions by revisionIds this DTO refers to
     * @return A List of questions where revisions ids are same.
     * @throws ServiceProviderException
     */
    public List<QuestionDTO> getPreviousRevisions(Long revisionId)
			throws ServiceProviderException;
    /**
     * Update the revision ids of the old and new question to a common latest revision
     * @throws ServiceProviderException
     */
    public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO newQuestion) 
    		throws ServiceProviderException;
    
    /**
     * Save a QuestionDTO object.
     * @param question The DTO to save with populated data
     * @throws ServiceProviderException
     */
    public void saveQuestion(QuestionDTO question) throws ServiceProviderException;
    /**
     * Exports the listed questions as one topic to the writer and flushes it. Each question's uid
     * is first brought into the UUID-plus-author-id form, which can write to the database even
     * when the export itself does not finish.
     */
    public void exportToQUFile(long[] ids, PrintWriter pw)
    	throws ServiceProviderException, InitException, IOException;
    /**
     * Writes the given test to the stream; any failure is rethrown as ServiceProviderException.
     */
    public void exportToQUFile(LocalTest ltest, OutputStream pw)
    throws ServiceProviderException, InitException, IOException;
    /**
     * Questions that belong to no group, narrowed by the author, privacy and deleted filters.
     */
    public List<QuestionDTO> getQuestionNotInGroups(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    /**
     * Info fields used by questions matching these filters; getInfoFields(long) instead looks
     * within one group.
     */
    public List<String> getInfoFields(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    /**
     * Null or empty ids give an empty list in QuestionServiceProvider, with no database call.
     */
    public List<QuestionDTO> getQuestions(Long[] questionIds) throws ServiceProviderException;
    public List<QuestionDTO> findAllQuestions(Boolean _private, Boolean deleted) throws ServiceProviderException;
    public List<QuestionDTO> findAllQuestions() throws ServiceProviderException;
    /**
     * Null or empty authorIds give an empty list in QuestionServiceProvider rather than running a
     * query.
     */
    public List<QuestionDTO> getQuestionsByAuthor(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    public List<QuestionDTO> getQuestionsByAuthor(long authorId) throws ServiceProviderException;
    /**
     * The group must not be null; only its id is used.
     */
    public List<QuestionDTO> getQuestionsByGroup(QuestionGroupDTO group) throws ServiceProviderException;
    public List<QuestionDTO> getQuestionsByGroup(Long[] groupIds, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    public List<QuestionDTO> getQuestionsByGroup(long groupId, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    /**
     * Null or empty mode gives an empty list in QuestionServiceProvider.
     */
    public List<QuestionDTO> getQuestionsByModeDescription(String [] mode, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    /**
     * In QuestionServiceProvider a non-empty keyword is wrapped in % on both sides before the
     * lookup. A null or empty keyword is passed on unchanged.
     */
    public List<QuestionDTO> getQuestionsByKeyword(String keyword, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
    public List<QuestionDTO> getQuestionsByInfoFields(String info, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException;
}

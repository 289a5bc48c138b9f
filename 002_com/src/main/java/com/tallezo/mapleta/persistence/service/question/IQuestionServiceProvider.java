/*
 * Declares the question operations of the persistence service layer, extending
 * IBaseServiceProvider. They cover lookups by id, UUID and assignment, revision handling, export
 * to a QU file, reference and response counts, deletion and cleanup id lists, and UID and
 * attribution upkeep. Every method declares ServiceProviderException, and the two export methods
 * also declare InitException and IOException.
 */
package com.tallezo.mapleta.persistence.service.question;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.QuestionSorterPager;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import dbEdit.LocalTest;

import gateway.question.InitException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.UUID;

/*
 * Service Provider interface for operations with questions.
 */
public interface IQuestionServiceProvider extends IBaseServiceProvider
{
   /**
    * Takes an array of assignment ids, so several assignments are queried in one call.
    */
   public List<QuestionDTO> getQuestionsByAssignmentId(Long[] assignmentIds) throws ServiceProviderException;

   /**
    * Same array of assignment ids, plus a QuestionSorterPager argument.
    */
   public List<QuestionDTO> getQuestionsByAssignmentId(Long[] assignmentIds, QuestionSorterPager sorter) throws ServiceProviderException;

   /**
    * Returns a boxed Integer, so an implementation can return null where a primitive int could
    * not.
    */
   public Integer countQuestionsByAssignmentId(Long[] assignmentIds) throws ServiceProviderException;

   public List<QuestionDTO> getPreviousRevisions(Long questionId) throws ServiceProviderException;

   /**
    * Overload keyed by the question UUID instead of the numeric id; both return a list of
    * QuestionDTO.
    */
   public List<QuestionDTO> getPreviousRevisions(UUID questionUID) throws ServiceProviderException;

   /**
    * Takes two QuestionDTO instances and returns nothing, so any outcome is visible only through
    * later reads or the exception.
    */
   public void updateRevisions(QuestionDTO question, QuestionDTO modified) throws ServiceProviderException;

   public List<QuestionDTO> findShadowed(Long[] list) throws ServiceProviderException;

   public QuestionDTO getQuestion(long id) throws ServiceProviderException;

   public QuestionDTO getCurrentRevision(UUID uid) throws ServiceProviderException;

   public QuestionDTO getQuestionRevision(UUID uid) throws ServiceProviderException;

   public List<QuestionDTO> getQuestions(Long[] ids) throws ServiceProviderException;

   public void saveQuestion(QuestionDTO question) throws ServiceProviderException;

   public int updateHints() throws ServiceProviderException;

   /**
    * Takes primitive question ids and writes text through a PrintWriter, while the overload below
    * takes a LocalTest and writes to a raw OutputStream.
    */
   public void exportToQUFile(long[] qids, PrintWriter out) throws ServiceProviderException, InitException, IOException;

   public void exportToQUFile(LocalTest test, OutputStream out) throws ServiceProviderException, InitException, IOException;

   public Integer countAllReferences(long qid) throws ServiceProviderException;

   public Integer countAssignmentReferences(long qid) throws ServiceProviderException;

   public Integer countQuestionGroupReferences(long qid) throws ServiceProviderException;

   public Integer countResponses(long qid) throws ServiceProviderException;

   public Long getLatestRevisionById(long qid) throws ServiceProviderException;

   /**
    * Returns a primitive int, unlike the boxed Integer count methods above.
    */
   public int delete(List<Long> questionIds) throws ServiceProviderException;
   
   public boolean canDelete(Long deletedDTO) throws ServiceProviderException;
   
   /**
    * Both cleanup queries are scoped by a company id and return question ids as a list of Long.
    */
   public List<Long> getDeletedQuestionsIdsToCleanup(Long companyId) throws ServiceProviderException;
   
   public List<Long> getRevisionQuestionsIdsToCleanup(Long companyId) throws ServiceProviderException;
   
   /**
    * Takes a whole QuestionDTO plus a primitive class id and returns a boxed Long, which may be
    * null.
    */
   public Long getQuestionIdByUidInClass(QuestionDTO question, long classId) throws ServiceProviderException;

   public String getUidByQuestionId(long questionId) throws ServiceProviderException;
   
   public int createUids(long classId) throws ServiceProviderException;
   
   /**
    * Question, class and user are all identified by UUID here rather than by numeric id.
    */
   public int updateQuestionAttribution(UUID questionUid, UUID classUid, UUID userUid, boolean update) throws ServiceProviderException;
}

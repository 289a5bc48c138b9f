/*
 * Question service that passes most calls to a QuestionDAO and turns each DAOException into a
 * ServiceProviderException, often logging it first. Several lookups that take arrays return a new
 * empty list without calling the DAO when the array is null or empty. The uid methods treat a uid
 * as a 36-character UUID string followed by "-" and a suffix: the author id when a uid is
 * assigned, and the class id when one is looked up. Revision and uid writes run between
 * ServiceFactory begin, commit and rollback calls. Deletion first detaches each question from its
 * groups through the question-group map service.
 */
package com.tallezo.mapleta.persistence.service.question;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.QuestionDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import dbEdit.LocalTest;

import gateway.Test;
import gateway.Topic;
import gateway.question.InitException;
import gateway.question.Question;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QuestionServiceProvider extends BaseServiceProvider implements IQuestionServiceProvider {
    public static final String     GROUP_SORT_NAME     = "name";
    public static final String     GROUP_SORT_COUNT    = "count";
	/**
	 * Typed DAO used by every method here. Only setDAO assigns it, by casting the given
	 * GenericDAO, so a DAO that is not a QuestionDAO fails in that cast.
	 */
	QuestionDAO dao;

    public QuestionServiceProvider(GenericDAO dao) {
        super(dao);
    }

    protected GenericDAO dao() {
        return dao;
    }

    /**
     * Narrows the generic DAO to QuestionDAO so the question-specific queries below can be called
     * without casting each time.
     */
    protected void setDAO(GenericDAO dao) {
        this.dao = (QuestionDAO)dao;
    }

    public List<String> getInfoFields(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
    	try {
			return dao.getInfoFields(authorIds, _private, deleted);
		} catch (DAOException e) {
			// Logs before wrapping. Some methods below wrap without logging, so not every DAO
			// failure reaches the log.
			logger.error(e);
			throw new ServiceProviderException(e);
		}
    }
    public List<QuestionDTO> getQuestionNotInGroups(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
    	try {
			return dao.getQuestionNotInGroups(authorIds, _private, deleted);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
    }
    public List<QuestionDTO> findShadowed(Long[] authorIds)
			throws ServiceProviderException {
    	try {
			return dao.findShadowed(authorIds);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
    public List<QuestionDTO> findAllQuestions() throws ServiceProviderException {
		try {
			return dao.findAllQuestions();
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
    public List<QuestionDTO> findAllQuestions(Boolean _private, Boolean deleted) throws ServiceProviderException {
		try {
			return dao.findAllQuestions(_private, deleted);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
    public List<QuestionDTO> getQuestions(Long[] questionIds)
			throws ServiceProviderException {
		// A null or empty id array returns a fresh empty list without touching the DAO.
		if(questionIds == null || questionIds.length == 0)return new ArrayList<QuestionDTO>();
		try {
			return dao.getQuestions(questionIds);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
    public List<QuestionDTO> getQuestionsByGroup(QuestionGroupDTO group) throws ServiceProviderException {
        try {
            // Only the group's id is read, so this gives the same result as
            // getQuestionsByGroup(long) for that id.
            return dao.getQuestionsByGroup(group.getId());
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }
    public List<QuestionDTO> getQuestionsByGroup(Long[] groupIds, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
    	try {
			return dao.getQuestionsByGroup(groupIds, authorIds, _private, deleted);
		} catch (DAOException e) {
            throw new ServiceProviderException(e);
		}
    }
	public List<QuestionDTO> getQuestionsByGroup(long groupId, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
		try {
			return dao.getQuestionsByGroup(groupId, authorIds, _private, deleted);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<QuestionDTO> getQuestionsByAuthor(Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
		// A null or empty author array returns a fresh empty list without querying the DAO.
		if(authorIds == null || authorIds.length == 0)return new ArrayList<QuestionDTO>();
		try {
			return dao.getQuestionsByAuthor(authorIds, _private, deleted);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	public List<QuestionDTO> getQuestionsByAuthor(long authorId)
			throws ServiceProviderException {
		try {
			return dao.getQuestionsByAuthor(authorId);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
    public List<QuestionDTO> getQuestionsByModeDescription(String[] mode, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
    	// Only the mode array is guarded here; a null or empty authorIds is passed through to the
    	// DAO unchanged.
    	if(mode == null || mode.length == 0)return new ArrayList<QuestionDTO>();
    	try {
            return dao.getQuestionsByModeDescription(mode, authorIds, _private, deleted);
        } catch (DAOException e) {
			logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public QuestionDTO getQuestion(long id) throws ServiceProviderException {
        try {
            return dao.getQuestion(id);
        } catch (DAOException e) {
			logger.error(e);
            throw new ServiceProviderException(e);
        }
    }
    public List<QuestionDTO> getQuestionsByKeyword(String keyword, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
        try {
        	// Wraps a non-empty keyword in "%" on both sides, so "limit" is sent as "%limit%". A
        	// null or empty keyword goes to the DAO unchanged.
        	if(keyword!=null && keyword.length()>0)keyword = new StringBuilder("%").append(keyword).append("%").toString();
			return dao.getQuestionsByKeyword(keyword, authorIds, _private, deleted);
		} catch (DAOException e) {
			logger.error(e);
            throw new ServiceProviderException(e);
		}
    }
    public List<QuestionDTO> getQuestionsByInfoFields(String info, Long[] authorIds, Boolean _private, Boolean deleted) throws ServiceProviderException {
        try {
			return dao.getQuestionsByInfoFields(info, authorIds, _private, deleted);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
    }

    /**
     * Gets all the revisions that DTO refers to
     *
     * @return A List of questions where revisions ids are same.
     * @throws ServiceProviderException
     */
	public List<QuestionDTO> getPreviousRevisions(Long revisionId)
			throws ServiceProviderException {
		// A null revision id has no revision chain to look up, so an empty list is returned.
		if(revisionId==null)return new ArrayList<QuestionDTO>();
		try {
			return dao.getPreviousRevisions(revisionId);
		} catch (DAOException e) {
			logger.error(e);
            throw new ServiceProviderException(e);
		}
	}
	public void updateRevisions(QuestionDTO oldQuestion, QuestionDTO newQuestion) throws ServiceProviderException {
		// The transaction opens before the try so the catch can always roll it back. Any
		// exception, not only DAOException, triggers the rollback.
		ServiceFactory.beginTransaction();
		try {
			Long latestRevision = oldQuestion.getLatestRevisionId();
			Long oldId = oldQuestion.getId();
			// Picks the id that anchors the revision chain. If the old question has no latest
			// revision id, or it is the old question itself, the old id is used; otherwise the
			// recorded latest id is used. For example, old id 10 with latest revision 7 calls
			// dao.updateRevisions(7, newId, newUid).
			if (latestRevision == null || latestRevision == oldId)
				dao.updateRevisions(oldId, newQuestion.getId(), newQuestion.getUid());
			else {
				dao.updateRevisions(latestRevision, newQuestion.getId(), newQuestion.getUid());
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			logger.error(e);
            throw new ServiceProviderException(e);
		}
	}
    public void saveQuestion(QuestionDTO question) throws ServiceProviderException {
        try {
			dao.save(question);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
    }
    /**
     * Builds one topic and adds one converted question per id, in array order, then writes the
     * topic with the "qu.1." prefix and flushes the writer. updateUid runs before each conversion,
     * so every exported question carries a uid with the author suffix that is also stored in the
     * database. Each uid update commits on its own, so if a later id fails, the updates made for
     * earlier ids stay saved.
     */
    public void exportToQUFile(long[] ids, PrintWriter pw) throws ServiceProviderException, InitException, IOException{
        Topic topic = new Topic(new Test());
        topic.init("topic", "Exported Questions");
        for(int i=0; i<ids.length;i++) {
            QuestionDTO dto = getQuestion(ids[i]);
            updateUid(dto);
            Question question = Question.getQuestion(dto);
            topic.add(question);
        }
        topic.saveTo(pw, "qu.1.", null);
        pw.flush();
    }
    public void exportToQUFile(LocalTest ltest, OutputStream pw) throws ServiceProviderException{
    	try {
			// Any failure while saving is printed to standard error and rethrown as a
			// ServiceProviderException, so callers do not see InitException or IOException from
			// this overload.
			ltest.saveTo(pw, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceProviderException(e);
		}	
    }
	public List<String> getInfoFields(long parentGroupId)
		throws ServiceProviderException {
		try {
			return dao.getInfoFields(parentGroupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<QuestionDTO> getQuestionsByGroup(long groupId)
		throws ServiceProviderException {
		try {
			return dao.getQuestionsByGroup(groupId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}


	public Integer countAllReferences(long id) throws ServiceProviderException {
		// Sums assignment and group references; responses counted by countResponses are not
		// included. For example, 2 assignment references and 3 group references give 5.
		return countAssignmentReferences(id) + countQuestionGroupReferences(id);
	}
	public Integer countAssignmentReferences(long id)
		throws ServiceProviderException {
		try {
			return dao.countAssignmentReferences(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	public Integer countQuestionGroupReferences(long id)
		throws ServiceProviderException {
		try {
			return dao.countQuestionGroupReferences(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	public Integer countResponses(long id)
		throws ServiceProviderException {
		try {
			return dao.countResponses(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	public List<Long> getQuestionsIdsByGroup(long groupId)
	        throws ServiceProviderException {
	        try {
	            return dao.getQuestionsIdsByGroup(groupId);
	        } catch (DAOException e) {
	            throw new ServiceProviderException(e);
	        }
	    }

	    public Long getLatestRevisionById(long id) throws ServiceProviderException{
	    	try {
				Long revision = dao.getLatestRevisionById(id);
				// A missing or zero revision means the question is its own latest revision, so id
				// 42 with no recorded revision returns 42.
				if(revision==null || revision.longValue()==0) {
					revision = id;
				}
				return revision;
			} catch (DAOException e) {
				throw new ServiceProviderException(e);
			}
	    }

    public int delete(List<Long> questionIds) throws ServiceProviderException {
        try {
            // Every question is removed from all its groups before the rows are deleted. The
            // returned count comes only from dao.delete.
            IQuestionGroupMapServiceProvider mapService = ServiceFactory.questionGroupMapService();
            for (Long questionId : questionIds)
                mapService.removeQuestionFromAllGroups(questionId);

            return dao.delete(questionIds);
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }
	/**
	 * @param asgnIds
	 * @return
	 * @throws ServiceProviderException
	 */
	public List<QuestionDTO> getQuestionsByAssignmentId(Long[] asgnIds)
			throws ServiceProviderException {
		try {
			// A null or empty assignment array returns an empty list before any query runs.
			if(asgnIds == null || asgnIds.length == 0)
				return new ArrayList<QuestionDTO>();
			return dao.getQuestionsByAssignmentId(asgnIds);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param questionId
	 * @throws ServiceProviderException
	 */
	public boolean canDelete(Long questionId)
			throws ServiceProviderException {
		try {
			return dao.canDelete(questionId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param clsId
	 * @return
	 * @throws ServiceProviderException
	 */
	public List<Long> getDeletedQuestionsIdsToCleanup(Long clsId)
			throws ServiceProviderException {
		try {
		    return dao.getDeletedQuestionsIdsToCleanup(clsId);
		} catch (DAOException e) {
		    throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param clsId
	 * @return
	 * @throws ServiceProviderException
	 */
	public List<Long> getRevisionQuestionsIdsToCleanup(Long clsId)
			throws ServiceProviderException {
		try {
		    return dao.getRevisionQuestionsIdsToCleanup(clsId);
		} catch (DAOException e) {
		    throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param dto
	 * @return
	 * @throws ServiceProviderException 
	 */
	public Long getQuestionIdByUidInClass(QuestionDTO dto, long classId) throws ServiceProviderException {
		String uid = dto.getUid();
		try {
			// A missing uid, or one shorter than 36 characters, returns the -1 sentinel without
			// querying.
			if(uid==null || uid.length()<36) return -1L;
			// Keeps the 36-character UUID part and replaces any suffix with the class id. For
			// example, "<uuid>-9" with class 3 is looked up as "<uuid>-3".
			if(uid.length()>=36)
				uid = new StringBuilder(uid.substring(0,36)).append("-").append(classId).toString();
			return dao.getQuestionIdByUid(uid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param dto
	 * @return
	 * @throws ServiceProviderException 
	 */
	public boolean updateUid(QuestionDTO dto) throws ServiceProviderException {
		// A null DTO or a non-positive id returns false without reading or writing anything.
		if(dto==null || !(dto.getId()>0)) return false;
		// The stored uid is read from the database, not from the DTO, so any uid already set on
		// the DTO is ignored when choosing the new value.
		String uid = getUidByQuestionId(dto.getId());
		try { 
			// A stored uid that is null or shorter than 36 gets a new random UUID (36 characters)
			// plus "-authorId". A uid of exactly 36 characters gets the suffix added. A longer uid
			// whose suffix differs keeps its first 36 characters and takes the new suffix:
			// "<uuid>-4" for author 9 becomes "<uuid>-9".
			if(uid == null || uid.length()<36) 
				dto.setUid(new StringBuilder(UUID.randomUUID().toString()).append("-").append(dto.getAuthorId()).toString());
			else if(uid.length()==36)
				dto.setUid(new StringBuilder(uid).append("-").append(dto.getAuthorId()).toString());
			else if(uid.length()>36 && !uid.substring(36).equals(new StringBuilder("-").append(dto.getAuthorId()).toString())) 
				dto.setUid(new StringBuilder(uid.substring(0,36)).append("-").append(dto.getAuthorId()).toString());
			else {
				// The stored uid already ends with this author's suffix. The DTO takes that value,
				// and false means nothing was written.
				dto.setUid(uid);
				return false;
			}
			// The new uid is written to the latest revision id when one is set, otherwise to the
			// question's own id. The write runs in its own transaction.
			ServiceFactory.beginTransaction();
			if(dto.getLatestRevisionId()!=null)
				dao.updateUid(dto.getLatestRevisionId(), dto.getUid());
			else 
				dao.updateUid(dto.getId(), dto.getUid());
			ServiceFactory.commitTransaction();
			return true;
		} catch (DAOException e) {
			// After rollback, the DTO gets back the stored uid, so it does not keep a value that
			// was never saved.
			ServiceFactory.rollbackTransaction();
			dto.setUid(uid);
			throw new ServiceProviderException(e);
		}
	}
	/**
	 * @param qId
	 * @return
	 * @throws ServiceProviderException 
	 */
	public String getUidByQuestionId(long qId) throws ServiceProviderException {
		// Reads the uid as stored for this id. It may be null or lack a suffix, which updateUid
		// handles.
		try {
			return dao.getUidByQuestionId(qId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

}

package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.utilities.question.IQuestion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DTO class for a Question.
 * 
 */
public class QuestionDTO extends BaseDTO implements IQuestion {

	private static final String URL_PATTERN = "(\\s*[\"'=]\\s*)[^\"'=]*/(web/[^/]+/Public_Html)";
	/**
	 * The context name is read once, when the class is initialized. Running the rewrite again on
	 * its own output leaves it unchanged.
	 */
	private static final String URL_REPLACEMENT_PATTERN = new StringBuilder("$1/").append(GatewayService.getContextName()).append("/$2").toString();
	private static final String CODEBASE_PATTERN = "(codebase\\s*[=][\"']*)([^\"'=]*modules)";
	private static final String CODEBASE_REPLACEMENT_PATTERN = new StringBuilder("$1/").append(GatewayService.getContextName()).append("/modules").toString();

	/**
	 * Never null, because setAuthor substitutes an empty ClassDTO for null.
	 */
	private ClassDTO author = new ClassDTO();
	/**
	 * Null means no later revision; setLatestRevisionId maps both null and 0 to null.
	 */
	private QuestionDTO latestRevision = null;
	private List<QuestionGroupDTO> groups = new ArrayList<QuestionGroupDTO>();
	private List<QuestionDTO> revisions = new ArrayList<QuestionDTO>();
	private long id;
	private String name;
	private String mode;
	private String modeDescription;
	/**
	 * These text fields start as "". A setter given null still stores null, because adjustURLs
	 * passes null through.
	 */
	private String questionText = "";
	private String questionFields = "";
	private String tags = "";
	private String algorithm = "";
	private String description = "";
	private String hint = "";
	private String comment = "";
	private String info = "";
	private String solution = "";
	private String annotation = "";
	private Date created;
	private Date lastModified;
	/**
	 * Underscore because private is a Java keyword.
	 */
	private boolean _private;
	private boolean deleted;
	private String uid = null;
	/**
	 * Null means not fetched yet; getResponseCount fills and caches it.
	 */
	private Integer responseCount;
	
	/**
	 * A new question starts undeleted and private. Created and lastModified come from two separate
	 * Date calls.
	 */
	public QuestionDTO() {
		setDeleted(false);
		setCreated(new Date());
		setLastModified(new Date());
		setQuestionPrivate(true);
	}
	
	/**
	 * Two questions are identical if they have the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QuestionDTO other = (QuestionDTO) obj;
		// Identity is the id alone, so two instances whose id is still 0 are equal. hashCode uses
		// the same field.
		if (id != other.id)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getAlgorithm()
	 */
	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getAnnotation()
	 */
	@Override
	public String getAnnotation() {
		return annotation;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getAuthor()
	 */
	@Override
	public ClassDTO getAuthor() {
		// The result of getObject replaces the field, so later reads of author see it.
		author = (ClassDTO) getObject(author);
		return author;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getAuthorId()
	 */
	@Override
	public long getAuthorId() {
		// Reads the field directly, without going through getObject.
		return author.getId();
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getComment()
	 */
	@Override
	public String getComment() {
		return comment;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getCreated()
	 */
	@Override
	public Date getCreated() {
		return created;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Get the list of QuestionGroups with this question
	 * @return
	 */
	public List<QuestionGroupDTO> getGroups() {
		//since this is on demand, retrieve group list if needed
		if (groups.isEmpty() && id > 0) {
			// The list is loaded only for ids above 0. A failure leaves it empty, so the next call
			// tries again. A question with no groups queries on every call.
			try {
				groups = ServiceFactory.questionGroupService().getGroupsByQuestion(id);
			} catch (ServiceProviderException e) {
				//ignoring the exception here -- empty list will be used instead
			}
		}
		return groups;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getHint()
	 */
	@Override
	public String getHint() {
		return hint;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getId()
	 */
	@Override
	public long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getInfo()
	 */
	@Override
	public String getInfo() {
		return info;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getLastModified()
	 */
	@Override
	public Date getLastModified() {
		return lastModified;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getLatestRevision()
	 */
	@Override
	public QuestionDTO getLatestRevision() {
		latestRevision = (QuestionDTO) getObject(latestRevision);
		return latestRevision;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getLatestRevisionId()
	 */
	@Override
	public Long getLatestRevisionId() {
		return (latestRevision == null ? null : latestRevision.getId());
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getMode()
	 */
	@Override
	public String getMode() {
		return mode;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getModeDescription()
	 */
	@Override
	public String getModeDescription() {
		return modeDescription;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getQuestionFields()
	 */
	@Override
	public String getQuestionFields() {
		return questionFields;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getQuestionText()
	 */
	@Override
	public String getQuestionText() {
		return questionText;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getResponseCount()
	 */
	@Override
	public int getResponseCount() {
		// A null from the service is cached as 0. An exception leaves the field null, so the call
		// returns 0 now and retries next time.
		if (responseCount == null) {
			try {
				responseCount = ServiceFactory.questionService().countResponses(getId());
				if (responseCount == null) {
					responseCount = 0;
				}
			} catch (ServiceProviderException e) {
				//ignore
			}
		}
		
		return responseCount == null ? 0 : responseCount;
	}

	/**
	 * Get the previous versions of the question
	 * @return
	 */
	public List<QuestionDTO> getRevisions() {
		//since this is on demand, retrieve revisions list if needed
		if (revisions.isEmpty()) {
			// Unlike getGroups there is no id check, so a question with id 0 still queries. An
			// empty result is fetched again on every call.
			try {
				revisions = ServiceFactory.questionService().getPreviousRevisions(getId());
			} catch (ServiceProviderException e) {
				throw new RuntimeException(e);
			}
		}
		return revisions;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getSolution()
	 */
	@Override
	public String getSolution() {
		return solution;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#getTags()
	 */
	@Override
	public String getTags() {
		return tags;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its halves. For id 5 the result is 31 * 1 + 5
		// = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#isDeleted()
	 */
	@Override
	public boolean isDeleted() {
		return deleted;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#isQuestionPrivate()
	 */
	@Override
	public boolean isQuestionPrivate() {
		return _private;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setAlgorithm(java.lang.String)
	 */
	@Override
	public void setAlgorithm(String algorithm) {
		// Every adjustURLs setter rewrites links at assignment time, not when the value is read.
		this.algorithm = adjustURLs(algorithm);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setAnnotation(java.lang.String)
	 */
	@Override
	public void setAnnotation(String annotation) {
		this.annotation = adjustURLs(annotation);
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setAuthor(com.tallezo.mapleta.pm.dto.ClassDTO)
	 */
	@Override
	public void setAuthor(ClassDTO author) {
		//using non-null value in any case
		this.author = (null == author ? new ClassDTO() : author);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setAuthorId(long)
	 */
	@Override
	public void setAuthorId(long authorId) {
		// Changes the current author object in place. If it came from setAuthor, the caller's
		// instance changes too.
		this.author.setObjectId(authorId);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setComment(java.lang.String)
	 */
	@Override
	public void setComment(String comment) {
		this.comment = adjustURLs(comment);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setCreated(java.util.Date)
	 */
	@Override
	public void setCreated(Date created) {
		this.created = created;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setDeleted(boolean)
	 */
	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		this.description = adjustURLs(description);
	}

	public void setGroups(List<QuestionGroupDTO> groups) {
		this.groups = groups;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setHint(java.lang.String)
	 */
	@Override
	public void setHint(String hint) {
		this.hint = adjustURLs(hint);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setId(long)
	 */
	@Override
	public void setId(long id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setInfo(java.lang.String)
	 */
	@Override
	public void setInfo(String info) {
		// info, tags and mode are stored as given, without adjustURLs.
		this.info = info;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setLastModified(java.util.Date)
	 */
	@Override
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setLatestRevision(com.tallezo.mapleta.pm.dto.QuestionDTO)
	 */
	@Override
	public void setLatestRevision(QuestionDTO latestRevision) {
		this.latestRevision = latestRevision;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setLatestRevisionId(java.lang.Long)
	 */
	@Override
	public void setLatestRevisionId(Long latestRevisionId) {
		// Null and 0 both clear the revision. Any other value gets a placeholder DTO carrying only
		// the object id.
		if (null == latestRevisionId || 0 == latestRevisionId) {
			this.latestRevision = null;
		}
		else {
			this.latestRevision = new QuestionDTO();
			this.latestRevision.setObjectId(latestRevisionId);
		}
	}
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setMode(java.lang.String)
	 */
	@Override
	public void setMode(String mode) {
		this.mode = mode;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setModeDescription(java.lang.String)
	 */
	@Override
	public void setModeDescription(String modeDescription) {
		this.modeDescription = modeDescription;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		// The name is rewritten too, so link fragments in a name are adjusted.
		this.name = adjustURLs(name);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setQuestionPrivate(boolean)
	 */
	@Override
	public void setQuestionPrivate(boolean _private) {
		this._private = _private;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setQuestionFields(java.lang.String)
	 */
	@Override
	public void setQuestionFields(String questionFields) {
		this.questionFields = adjustURLs(questionFields);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setQuestionText(java.lang.String)
	 */
	@Override
	public void setQuestionText(String questionText) {
		this.questionText = adjustURLs(questionText);
	}

	public void setRevisions(List<QuestionDTO> revisions) {
		this.revisions = revisions;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setSolution(java.lang.String)
	 */
	@Override
	public void setSolution(String solution) {
		this.solution = adjustURLs(solution);
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestion#setTags(java.lang.String)
	 */
	@Override
	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * Rewrites references to web/.../Public_Html resources and to module codebases
	 * so that they point below the gateway's context path.
	 * @param input
	 * @return
	 */
	public String adjustURLs(String input) {
		//replace references to local resources using the web/foo/Public_Html format 
		String s = input == null ? input : input.replaceAll(URL_PATTERN, URL_REPLACEMENT_PATTERN);

		//replace codebase references to modules
		return s == null ? s : s.replaceAll(CODEBASE_PATTERN, CODEBASE_REPLACEMENT_PATTERN);
	}

	@Override
	public String getUid() {
		// The value is trimmed both here and in setUid; null stays null.
		return uid == null ? null : uid.trim();
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid == null ? null : uid.trim();
	}
}

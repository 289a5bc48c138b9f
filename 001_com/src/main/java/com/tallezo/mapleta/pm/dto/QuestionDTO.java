/*
 * Holds one question's text fields and metadata. The setters for algorithm, annotation, comment,
 * description, hint, name, question fields, question text and solution pass their input through
 * adjustURLs, which rewrites embedded paths to sit under the gateway context name. Groups,
 * previous revisions and the response count are fetched from ServiceFactory services the first
 * time they are needed and kept in fields. Author and latest revision are placeholders resolved
 * through BaseDTO.getObject. equals and hashCode use only the id.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.utilities.question.IQuestion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionDTO extends BaseDTO implements IQuestion {

	private static final String URL_PATTERN 				= "(\\s*[\"'=]\\s*)[^\"'=]*/(web/[^/]+/Public_Html)";
	/**
	 * Built once when the class loads, so the context name read at that time is used for every
	 * later rewrite.
	 */
	private static final String URL_REPLACEMENT_PATTERN 	= new StringBuilder("$1/").append(GatewayService.getContextName())
																						.append("/$2").toString();
	private static final String CODEBASE_PATTERN 			= "(codebase\\s*[=][\"']*)([^\"'=]*modules)";
	private static final String CODEBASE_REPLACEMENT_PATTERN = new StringBuilder("$1/").append(GatewayService.getContextName())
																						.append("/modules").toString();
	private ClassDTO author;
	private QuestionDTO latestRevision;
	
	private List<QuestionGroupDTO> groups;
	private List<QuestionDTO> revisions;
	
	private long id;
	
	

	private String algorithm;
	private String annotation;
	private String comment;
	private Date created;
	private Date lastModified;
	private String description;
	private boolean deleted;
	private String hint;
	private String info;
	private String name;
	private String questionFields;
	private String questionText;
	private String solution;
	private String tags;
	private boolean _private;
	private String uid;
	
	private String mode;
	private String modeDescription;
	private Integer responseCount;

	/**
	 * Text fields start as empty strings rather than null, both timestamps are set to the time of
	 * construction, and the question starts private.
	 */
	public QuestionDTO() {
		questionText	= "";
		questionFields	= "";
		tags			= "";
		algorithm		= "";
		description		= "";
		hint			= "";
		comment			= "";
		info			= "";
		solution		= "";
		annotation		= "";
		groups			= new ArrayList<QuestionGroupDTO>();
		revisions		= new ArrayList<QuestionDTO>();
		latestRevision	= null;
		author			= new ClassDTO();
		uid				= null;
		setDeleted(false);
		setCreated(new Date());
		setLastModified(new Date());
		setPrivate(true);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so a subclass instance never equals a QuestionDTO even
		// when the ids are the same.
		if (getClass() != obj.getClass())
			return false;
		QuestionDTO other = (QuestionDTO) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getAnnotation() {
		return annotation;
	}

	public ClassDTO getAuthor() {
		author = (ClassDTO) BaseDTO.getObject(author);
		return author;
	}

	public long getAuthorId() {
		// Reads the held placeholder directly, without resolving it through getObject.
		return author.getId();
	}

	public String getComment() {
		return comment;
	}

	public Date getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	public List<QuestionGroupDTO> getGroups() {
		// The lookup runs only for a positive id and an empty list. A ServiceProviderException is
		// swallowed, so the empty list is returned and the next call tries again.
		if (groups.isEmpty() && id>0){
			try {
				groups = ServiceFactory.questionGroupService().getGroupsByQuestion(id);
			} catch (ServiceProviderException e) {
			}
			return groups;
		}
		else
			return groups;
	}

	public String getHint() {
		return hint;
	}

	public long getId() {
		return id;
	}

	public String getInfo() {
		return info;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public QuestionDTO getLatestRevision() {
		latestRevision = (QuestionDTO) BaseDTO.getObject(latestRevision);
		return latestRevision;
	}

	public Long getLatestRevisionId() {
		return latestRevision==null?null:latestRevision.getId();
	}

	public String getMode() {
		return mode;
	}

	public String getModeDescription() {
		return modeDescription;
	}

	public String getName() {
		return name;
	}

	public String getQuestionFields() {
		return questionFields;
	}

	public String getQuestionText() {
		return questionText;
	}

	public int getResponseCount() {
		// Cached after the first successful call, and a null count becomes 0. If the service
		// throws, the field stays null and the error is rethrown as a RuntimeException.
		if (responseCount == null) {
			try {
				responseCount = ServiceFactory.questionService().countResponses(getId());
				if (responseCount == null) {
					responseCount = 0;
				}
			} catch (ServiceProviderException e) {
				throw new RuntimeException(e);
			}
		}

		return responseCount;
	}

	public List<QuestionDTO> getRevisions() {
		
		// The lookup runs whenever the list is empty, whatever the id. Unlike getGroups, a
		// ServiceProviderException is rethrown here as a RuntimeException.
		if (revisions.isEmpty()){
			try {
				revisions = ServiceFactory.questionService().getPreviousRevisions(getId());
			} catch (ServiceProviderException e) {
				throw new RuntimeException(e);
			}
		}
		return revisions;
	}

	public String getSolution() {
		return solution;
	}

	public String getTags() {
		return tags;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The 64-bit id is folded into an int by XOR-ing its high and low halves. For example, id
		// 5 gives 31*1 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isPrivate() {
		return _private;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = adjustURLs(algorithm);
	}

	public void setAnnotation(String annotation) {
		this.annotation = adjustURLs(annotation);
	}

	public void setAuthor(ClassDTO author) {
		this.author = author==null?new ClassDTO():author;
	}

	public void setAuthorId(long authorId) {
		author.setObjectId(authorId);
	}

	public void setComment(String comment) {
		this.comment = adjustURLs(comment);
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(String description) {
		this.description = adjustURLs(description);
	}

	public void setGroups(List<QuestionGroupDTO> groups) {
		this.groups = groups;
	}

	public void setHint(String hint) {
		this.hint = adjustURLs(hint);
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Stored unchanged, without the adjustURLs rewrite.
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setLatestRevision(QuestionDTO latestRevision) {
		this.latestRevision = latestRevision;
	}

	public void setLatestRevisionId(Long latestRevisionId) {
		// A null or zero id clears the revision. Any other value creates a new placeholder that
		// holds only that id.
		if (latestRevisionId==null || latestRevisionId==0){
			latestRevision = null;
		}
		else{
			latestRevision = new QuestionDTO();
			latestRevision.setObjectId(latestRevisionId);
		}
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setModeDescription(String modeDescription) {
		this.modeDescription = modeDescription;
	}

	public void setName(String name) {
		this.name = adjustURLs(name);
	}

	public void setPrivate(boolean _private) {
		this._private = _private;
	}

	public void setQuestionFields(String questionFields) {
		this.questionFields = adjustURLs(questionFields);
	}

	public void setQuestionText(String questionText) {
		this.questionText = adjustURLs(questionText);
	}

	public void setRevisions(List<QuestionDTO> revisions) {
		this.revisions = revisions;
	}

	public void setSolution(String solution) {
		this.solution = adjustURLs(solution);
	}

	/**
	 * Stored unchanged, without the adjustURLs rewrite.
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * Null is returned unchanged. Otherwise every match of the web path pattern is rewritten
	 * first, and then every codebase match.
	 */
	public String adjustURLs(String input) { 
		String s = input == null? input: input.replaceAll(URL_PATTERN, URL_REPLACEMENT_PATTERN);
		return s==null? s:s.replaceAll(CODEBASE_PATTERN, CODEBASE_REPLACEMENT_PATTERN);
    }

	public String getUid() {
		return uid==null?null:uid.trim();
	}

	public void setUid(String uid) {
		// The value is trimmed on both set and get, and null stays null.
		this.uid = uid==null?null:uid.trim();
	}
	
	
}

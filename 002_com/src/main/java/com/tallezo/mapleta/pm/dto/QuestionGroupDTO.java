/*
 * Holds a question group's fields. Creator and parent are placeholder objects that may carry only
 * an id; their getters resolve them through the inherited getObject and keep the result. The
 * question count is read lazily from the group-map service on first access and then cached.
 * Equality and hashing use only the numeric id. The constructor stamps the creation time as now
 * and marks the group private.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.utilities.question.IQuestionGroup;

import gateway.question.Question;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DTO class for a QuestionGroup.
 * 
 */
public class QuestionGroupDTO extends BaseDTO implements IQuestionGroup {

	/**
	 * Sole input to equals and hashCode, so changing it while the object sits in a hash-based
	 * collection breaks lookup.
	 */
	private long id;
	/**
	 * Never null, because setCreator replaces null with an empty ClassDTO, so getCreatorId and
	 * setCreatorId dereference it without checking.
	 */
	private ClassDTO creator = new ClassDTO();
	private Date created;
	private String name;
	private boolean _private;
	private QuestionGroupDTO parent = null;
	private List<Question> questions = new ArrayList<Question>();
	/**
	 * Null means not yet loaded; once a lookup succeeds, the value is cached for the object's
	 * lifetime.
	 */
	private Integer count;

	public QuestionGroupDTO() {
		setCreated(new Date());
		setGroupPrivate(true);
	}

	/**
	 * Two question groups are identical if they have the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a QuestionGroupDTO, even
		// when the ids match.
		if (getClass() != obj.getClass())
			return false;
		QuestionGroupDTO other = (QuestionGroupDTO) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Get the number of questions in this group
	 * 
	 * @return
	 */
	public int getCount() {
		// If the service throws, count stays null, so this call returns 0 and the next call
		// retries. For example, a first call fails and returns 0, and a later call gets 5 and
		// caches it.
		if (null == count) {
			try {
				count = ServiceFactory.questionGroupMapService().countQuestionsInGroup(getId());
				// A null result is stored as 0 so the service is not queried again.
				if (null == count) {
					count = 0;
				}
			} catch (ServiceProviderException e) {
				//ignore
			}
		}

		return null == count ? 0 : count;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getCreated()
	 */
	@Override
	public Date getCreated() {
		return created;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getCreator()
	 */
	@Override
	public ClassDTO getCreator() {
		// Replaces the stored placeholder with what getObject returns and keeps it for later
		// calls.
		creator = (ClassDTO) getObject(creator);
		return creator;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getCreatorId()
	 */
	@Override
	public long getCreatorId() {
		// Reads the id from the stored creator directly without resolving it through getObject.
		return creator.getId();
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getId()
	 */
	@Override
	public long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getParent()
	 */
	@Override
	public QuestionGroupDTO getParent() {
		parent = (QuestionGroupDTO) getObject(parent);
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#getParentId()
	 */
	@Override
	public Long getParentId() {
		return (parent == null ? null : parent.getId());
	}

	public List<Question> getQuestions() {
		return questions;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves. For id 5, this gives
		// 31*1 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#isGroupPrivate()
	 */
	@Override
	public boolean isGroupPrivate() {
		return _private;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setCreated(java.util.Date)
	 */
	@Override
	public void setCreated(Date created) {
		this.created = created;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setCreator(com.tallezo.mapleta.pm.dto.ClassDTO)
	 */
	@Override
	public void setCreator(ClassDTO creator) {
		this.creator = (null == creator ? new ClassDTO() : creator);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setCreatorId(long)
	 */
	@Override
	public void setCreatorId(long creatorId) {
		// Mutates the current creator in place, so a ClassDTO passed to setCreator sees the new id
		// as well.
		this.creator.setObjectId(creatorId);
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setId(long)
	 */
	@Override
	public void setId(long id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setParent(com.tallezo.mapleta.pm.dto.QuestionGroupDTO)
	 */
	@Override
	public void setParent(QuestionGroupDTO parent) {
		this.parent = parent;
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setParentId(java.lang.Long)
	 */
	@Override
	public void setParentId(Long parentId) {
		// Null is tested first, so unboxing for the 0 comparison cannot fail. Both null and 0
		// clear the parent.
		if (null == parentId || 0 == parentId) {
			this.parent = null;
		}
		else {
			// The placeholder's created date and private flag come from the constructor defaults,
			// not from the real parent; only its id is meaningful until getParent resolves it.
			this.parent = new QuestionGroupDTO();
			this.parent.setObjectId(parentId);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.tallezo.mapleta.utilities.question.IQuestionGroup#setGroupPrivate(boolean)
	 */
	@Override
	public void setGroupPrivate(boolean _private) {
		this._private = _private;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getQuestions.
	 */
	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}

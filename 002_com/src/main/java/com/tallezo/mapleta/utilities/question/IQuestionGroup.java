package com.tallezo.mapleta.utilities.question;

import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.util.Date;

/**
 * A named group of questions owned by a class (its creator), optionally nested under a parent
 * group, and private to its creator or shared.
 */
public interface IQuestionGroup {

	public long getId();

	public void setId(long id);

	public String getName();

	public void setName(String name);

	public Date getCreated();

	public void setCreated(Date created);

	public ClassDTO getCreator();

	public void setCreator(ClassDTO creator);

	public long getCreatorId();

	public void setCreatorId(long creatorId);

	public QuestionGroupDTO getParent();

	public void setParent(QuestionGroupDTO parent);

	/**
	 * Null when the group has no parent.
	 */
	public Long getParentId();

	public void setParentId(Long parentId);

	public boolean isGroupPrivate();

	public void setGroupPrivate(boolean _private);
}

package com.tallezo.mapleta.qbeditor.repository.Questions.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * The search of the question repository, kept in the session as "QuestionRepositoryForm": the
 * question group, a keyword, a question type, an information field ("field=value") and whether
 * deleted questions are listed. SelectQuestionsAction copies it into the request
 * ("SavedQuestionSearchActionForm") so the list comes back with the same search.
 */
public class QuestionSearchActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private long groupId;
	private String keyword = "";
	private String mode = "";
	private String info = "";
	private boolean deleted;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}

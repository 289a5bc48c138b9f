package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One question placed in one question group. A shadow entry shows another author's question in
 * the group. Has no id of its own: the group and the question together identify the row, so
 * setId discards its value and getId always returns 0.
 */
public class QuestionGroupMapDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long questionGroupId;
	private long questionId;
	private boolean shadow;

	public QuestionGroupMapDTO() {
	}

	public QuestionGroupMapDTO(long questionGroupId, long questionId) {
		this.questionGroupId = questionGroupId;
		this.questionId = questionId;
	}

	@Override
	public void setId(long id) {
	}

	@Override
	public long getId() {
		return 0;
	}

	public long getQuestionGroupId() {
		return questionGroupId;
	}

	public void setQuestionGroupId(long questionGroupId) {
		this.questionGroupId = questionGroupId;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
}

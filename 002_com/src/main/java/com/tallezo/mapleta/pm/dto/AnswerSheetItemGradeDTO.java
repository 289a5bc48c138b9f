package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * A grade given by hand to one answer-sheet item (a row of the answersheetitem_grade table). An id
 * of 0 or less means it is not stored yet.
 */
public class AnswerSheetItemGradeDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private double grade;
	private Date modified;
	private String comment;
	/**
	 * The user who gave the grade.
	 */
	private long userId;
	private long answerSheetItemId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getGrade() {
		return grade;
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAnswerSheetItemId() {
		return answerSheetItemId;
	}

	public void setAnswerSheetItemId(long answerSheetItemId) {
		this.answerSheetItemId = answerSheetItemId;
	}
}

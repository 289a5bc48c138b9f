package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One item of a stored answer sheet (a row of the answersheetitem table), identified by its id:
 * the question posed at a position of a test record's sheet, with its response and grade. An id
 * of 0 or less means it is not stored yet.
 */
public class AnswerSheetItemDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private long testRecordId;
	private long questionId;
	/**
	 * The question group's position in the assignment, from 0.
	 */
	private int questionGroup;
	/**
	 * The question's position in its group, from 0.
	 */
	private int questionRef;
	/**
	 * The item's position on the sheet, from 0.
	 */
	private int questionIndex;
	/**
	 * From 0 to 1.
	 */
	private double grade;
	private int weighting;
	private String questionType;
	private String searchableResponseString;
	private String comment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTestRecordId() {
		return testRecordId;
	}

	public void setTestRecordId(long testRecordId) {
		this.testRecordId = testRecordId;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public int getQuestionGroup() {
		return questionGroup;
	}

	public void setQuestionGroup(int questionGroup) {
		this.questionGroup = questionGroup;
	}

	public int getQuestionRef() {
		return questionRef;
	}

	public void setQuestionRef(int questionRef) {
		this.questionRef = questionRef;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public double getGrade() {
		return grade;
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}

	public int getWeighting() {
		return weighting;
	}

	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getSearchableResponseString() {
		return searchableResponseString;
	}

	public void setSearchableResponseString(String searchableResponseString) {
		this.searchableResponseString = searchableResponseString;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

package com.tallezo.mapleta.pm.dto.converter;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * Places one question of a converted question bank: the bank's location, the zero-based topic
 * and question indexes within it, and the id the question got in the database. It has no numeric
 * id of its own.
 */
public class ConverterDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String location;
	private int topic;
	private int question;
	private long questionId;

	public ConverterDTO() {
	}

	public ConverterDTO(String location, int topic, int question, long questionId) {
		this.location = location;
		this.topic = topic;
		this.question = question;
		this.questionId = questionId;
	}

	public long getId() {
		return 0;
	}

	public void setId(long id) {
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public int getQuestion() {
		return question;
	}

	public void setQuestion(int question) {
		this.question = question;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
}

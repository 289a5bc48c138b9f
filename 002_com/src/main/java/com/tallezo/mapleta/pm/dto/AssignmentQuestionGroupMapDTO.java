package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One question of an assignment question group, at a position (order id) in the group, with an
 * optional annotation and the place the annotation is shown (a QuestionRef PUT_ANNOTATION value).
 */
public class AssignmentQuestionGroupMapDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Kept as the DTO itself, so a group saved after this map was built still gives its new id to
	 * getGroupId.
	 */
	private AssignmentQuestionGroupDTO group;
	private long questionId;
	private int orderId;
	private String annotation;
	private int annotationPosition;
	/**
	 * Loaded on first use by getQuestionDTO.
	 */
	private QuestionDTO questionDTO;

	public AssignmentQuestionGroupMapDTO() {
		group = new AssignmentQuestionGroupDTO();
	}

	public AssignmentQuestionGroupMapDTO(AssignmentQuestionGroupDTO group, long questionId, int orderId) {
		this();
		setGroup(group);
		this.questionId = questionId;
		this.orderId = orderId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGroup(AssignmentQuestionGroupDTO group) {
		this.group = group == null ? new AssignmentQuestionGroupDTO() : group;
	}

	public long getGroupId() {
		return group.getId();
	}

	public void setGroupId(long groupId) {
		group = new AssignmentQuestionGroupDTO();
		group.setId(groupId);
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		// A different question drops the one loaded before.
		if (questionDTO != null && questionDTO.getId() != questionId) {
			questionDTO = null;
		}
		this.questionId = questionId;
	}

	/**
	 * Returns the question, loading it the first time. Null when it cannot be loaded.
	 */
	public QuestionDTO getQuestionDTO() {
		if (questionDTO == null && questionId > 0) {
			try {
				questionDTO = ServiceFactory.questionService().getQuestion(questionId);
			} catch (ServiceProviderException e) {
			}
		}
		return questionDTO;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public int getAnnotationPosition() {
		return annotationPosition;
	}

	public void setAnnotationPosition(int annotationPosition) {
		this.annotationPosition = annotationPosition;
	}
}

package com.tallezo.mapleta.qbeditor.repository.Questions.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The questions ticked in the question repository (their ids), which SelectQuestionsAction works
 * on.
 */
public class SelectQuestionsActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private long[] questions = new long[0];

	/**
	 * No box ticked sends nothing, so the selection is emptied before each request.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		questions = new long[0];
	}

	public long[] getQuestions() {
		return questions;
	}

	public void setQuestions(long[] questions) {
		this.questions = (questions == null) ? new long[0] : questions;
	}
}

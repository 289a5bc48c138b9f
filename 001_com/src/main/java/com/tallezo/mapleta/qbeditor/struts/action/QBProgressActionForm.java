package com.tallezo.mapleta.qbeditor.struts.action;

import dbEdit.LocalTest;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The progress of a long run over a question bank (install, validation), kept in the session
 * while a page polls it: the bank, and which topic and question the run has reached. The form is
 * made by the code that starts the run and marked not mutable, so the requests of the polling
 * page neither reset nor fill it.
 */
public abstract class QBProgressActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private transient LocalTest localTest;
	private String className = "";
	private String questionBankName = "";
	private boolean mutable = true;

	private int numTopicsInQB;
	private int topicIndex;
	private int numQuestionsInTopic;
	private int questionInTopicIndex;
	private int questionIndex;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		if (!mutable) {
			return;
		}
		numTopicsInQB = 0;
		topicIndex = 0;
		numQuestionsInTopic = 0;
		questionInTopicIndex = 0;
		questionIndex = 0;
	}

	/**
	 * Reads the counters from the bank as the run has left them.
	 */
	public void updateProgress() {
		LocalTest lt = localTest;
		if (lt == null || lt.getTopics().isEmpty()) {
			return;
		}
		numTopicsInQB = lt.getTopics().size();
		topicIndex = lt.getProcessingTopicIndex() > 0 ? lt.getProcessingTopicIndex() : 1;
		numQuestionsInTopic = lt.getQuestionsInTopicCount(topicIndex - 1);
		questionInTopicIndex = lt.getProcessingQuestionInTopicIndex();
		questionIndex = lt.getProcessingQuestionIndex();
	}

	/**
	 * @return how far the run is, 0 to 100, by the questions done of all in the bank
	 */
	public int getPercentDone() {
		LocalTest lt = localTest;
		int total = (lt == null) ? 0 : lt.getTotalQuestionCount();
		if (total <= 0) {
			return (lt == null) ? 100 : 0;
		}
		return Math.min(100, questionIndex * 100 / total);
	}

	public LocalTest getLocalTest() {
		return localTest;
	}

	public void setLocalTest(LocalTest localTest) {
		this.localTest = localTest;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * The bank's name as given, else the name it came with.
	 */
	public String getQuestionBankName() {
		if ((questionBankName == null || questionBankName.length() == 0) && localTest != null) {
			return localTest.getTestbankName();
		}
		return questionBankName;
	}

	public void setQuestionBankName(String questionBankName) {
		this.questionBankName = questionBankName;
	}

	public boolean isMutable() {
		return mutable;
	}

	/**
	 * @param mutable false to keep the form as it is across the requests of the polling page
	 */
	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}

	public int getNumTopicsInQB() {
		return numTopicsInQB;
	}

	public void setNumTopicsInQB(int numTopicsInQB) {
		this.numTopicsInQB = numTopicsInQB;
	}

	/**
	 * 1-based.
	 */
	public int getTopicIndex() {
		return topicIndex;
	}

	public void setTopicIndex(int topicIndex) {
		this.topicIndex = topicIndex;
	}

	public int getNumQuestionsInTopic() {
		return numQuestionsInTopic;
	}

	public void setNumQuestionsInTopic(int numQuestionsInTopic) {
		this.numQuestionsInTopic = numQuestionsInTopic;
	}

	public int getQuestionInTopicIndex() {
		return questionInTopicIndex;
	}

	public void setQuestionInTopicIndex(int questionInTopicIndex) {
		this.questionInTopicIndex = questionInTopicIndex;
	}

	/**
	 * How many questions of the whole bank are done.
	 */
	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}
}

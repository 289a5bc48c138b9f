package com.tallezo.mapleta.qbeditor.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.qbeditor.tiles.QBProgressController;

import dbEdit.LocalTest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Polled progress page for installing a question bank. The branch depends on the session monitor
 * attribute and on whether the form still holds a LocalTest.
 */
public class QBInstallAction extends QBProgressController {
	private Log log = LogFactory.getLog(QBInstallAction.class);

	public QBInstallAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		Object val, msgs;
		
		QBInstallActionForm qbForm = (QBInstallActionForm) actionForm;
		LocalTest lt = qbForm.getLocalTest();
		
		// An install counts as in progress only when the monitor attribute's string value equals
		// "QBInstallActionForm".
		val = session.getAttribute("question.bank.monitor");
		boolean isInstalling = false;
		if (val != null) {
			String QBInstallInterface = val.toString();
			isInstalling = QBInstallInterface.equals("QBInstallActionForm"); 
		}
		
		ActionForward forward;
		// A failed install has already dropped the monitor, so its message is looked for too.
		if(isInstalling || session.getAttribute("qbinstall.failure.msg") != null) { //installation is in progress
			msgs = session.getAttribute("qbinstall.failure.msg");
			if(msgs != null) { //installation has failed, reset page and print out message
				// On failure, the monitor, the form and the message are removed from the session so
				// the next request starts from a clean state.
				ActionMessage failure = (ActionMessage) ((ActionMessages) msgs).get("qbinstall.failure.msg").next();
				String msg = MessageUtils.getMessage(failure.getKey(), failure.getValues());
				request.setAttribute("display message", msg);
				session.removeAttribute("qbinstall.failure.msg");
				session.removeAttribute("question.bank.monitor");
				session.removeAttribute("QBInstallActionForm");
				forward = mapping.findForward("failure");
				return forward;
			}
			
			//set up QBForm with information about the question bank
			qbForm.setNumTopicsInQB(lt.getTopics().size());
			// The processing topic index is 1-based, and 0 means no topic has started, so topic 1
			// is shown. The topicIndex-1 below converts it to the 0-based position, so index 0
			// shows topic 1 and counts the topic at position 0.
			int topicIndex = lt.getProcessingTopicIndex() > 0 ? lt.getProcessingTopicIndex() : 1;
			qbForm.setTopicIndex(topicIndex);
			qbForm.setNumQuestionsInTopic(lt.getQuestionsInTopicCount(topicIndex-1));
			qbForm.setQuestionInTopicIndex(lt.getProcessingQuestionInTopicIndex());
			qbForm.setQuestionIndex(lt.getProcessingQuestionIndex());
			log.info("Entering question bank installation monitor.  Installing question bank: " + qbForm.getQuestionBankName());
			forward = mapping.findForward("install");
		} else if(lt != null) { //installation has just been selected, send off progress
			spoofProgress(qbForm,lt);
			// With the LocalTest cleared, a later request without the monitor attribute takes the
			// completion branch.
			qbForm.setLocalTest(null);   //flush localTest, so we know if installation has started yet
			forward = mapping.findForward("install");
		} else { //everything went OK
			session.removeAttribute("QBInstallActionForm");
			// Requires "question.bank" in the session. Clearing the modified flag marks the
			// installed bank as saved.
			lt = (LocalTest) session.getAttribute("question.bank");
			lt.setQBModified(false);
			session.setAttribute("question.bank", lt);
			String msg = MessageUtils.getMessage("qbinstall.success.msg");
			request.setAttribute("display message", msg);
			forward = mapping.findForward("download");
		}
		return forward;
	}
	
	/**
	 * Fills the form as if every question were done. For example, 3 topics with 5 questions in the
	 * last gives topic 3 of 3, question 5 of 5, and the overall index equal to the total count.
	 * Assumes at least one topic.
	 */
	private void spoofProgress(QBInstallActionForm qbForm,LocalTest lt) {
		int topics, questions;
		topics = lt.getTopics().size();
		qbForm.setNumTopicsInQB(topics);
		qbForm.setTopicIndex(topics);
		questions = lt.getQuestionsInTopicCount(topics-1);
		qbForm.setNumQuestionsInTopic(questions);
		qbForm.setQuestionInTopicIndex(questions);
		qbForm.setQuestionIndex(lt.getTotalQuestionCount());
		
	}
}

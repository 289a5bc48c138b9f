/*
 * Loads one question, named by the "id" request parameter, for the revision view and puts it on
 * the request. A private question is refused unless its author id equals the id of the class in
 * the session Context. That refusal, and any exception while loading, stores a Struts error
 * message and goes to the "error" forward. Otherwise the view reaches the "success" forward.
 */
package com.tallezo.mapleta.qbeditor.repository.Questions.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.session.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RevisionAction extends Action {

	private Log log = LogFactory.getLog(RevisionAction.class);
	
	/** 
	 * Loads the requested question and puts it on the request, refusing private questions of other authors.
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		Long id = 0L;
		try {
			// Long.valueOf throws NumberFormatException when the parameter is missing or not
			// numeric. The catch block then reports it as an unknown question.
			id = Long.valueOf(request.getParameter("id"));

			IQuestionServiceProvider provider = ServiceFactory.questionService();
			QuestionDTO question = provider.getQuestion(id);
			// The session Context's ClassDTO identifies the current owner, and its id is compared
			// with the question's author id below.
			ClassDTO classdto = Context.getContext(request.getSession()).getClassDTO();

			// need to check if we can modify a private question
			// first, check if it's private
			boolean isPrivate = question.isPrivate();
			// then, check the question belongs to this user
			long authorId = question.getAuthorId();
			long thisId = classdto.getId();
			// The check refuses only questions that are private and owned by someone else. For
			// example, a private question with author 7 viewed from class 9 is refused, while a
			// public one opens for anyone.
			if (isPrivate && authorId != thisId) {
				// fail
				ActionMessages messages = new ActionMessages();
				ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.notauthorized.error.msg", id);
				messages.add("org.apache.struts.action.ERROR", message);
				saveErrors(request, messages);
				log.error(String.format("%s not authorized to modify question with id '%d'", classdto.getName(), question.getId()));
				return mapping.findForward("error");
			}

			request.setAttribute("question", question);
			request.setAttribute("questionID", question.getId());
		} catch (Exception e) {
			// Report the error using the appropriate name and ID.
			ActionMessages messages = new ActionMessages();
			// The raw parameter string is echoed rather than the parsed id, because parsing may be
			// exactly what failed.
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.question.msg", request.getParameter("id"));
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error(String.format("The Question with id '%s' cannot be found", request.getParameter("id")));
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}

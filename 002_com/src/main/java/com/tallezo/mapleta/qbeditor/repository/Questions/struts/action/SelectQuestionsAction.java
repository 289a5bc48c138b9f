/*
 * Handles bulk commands on the questions ticked in SelectQuestionsActionForm: grouping,
 * publishing, making private, exporting, cloning, purging, cleanup, and deleting or restoring.
 * DispatchAction picks the method from a request parameter and calls unspecified when it is
 * absent. Most handlers fetch the selected questions through the question service and act only on
 * those whose author equals the session Context's ClassDTO. Each catches every exception, stores a
 * generic error message and returns to the input page. Handlers ending on the "questions" forward
 * first copy the session search form onto the request, and handlers that change group membership
 * or visibility rebuild the session's QuestionGroupManager.
 */
package com.tallezo.mapleta.qbeditor.repository.Questions.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.utils.ServiceUtils;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.repository.QuestionGroups.QuestionGroupManager;
import com.tallezo.mapleta.qbeditor.repository.Questions.struts.actionform.QuestionSearchActionForm;
import com.tallezo.mapleta.qbeditor.repository.Questions.struts.actionform.SelectQuestionsActionForm;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

import server.cgi.JavaCGI;

public class SelectQuestionsAction extends DispatchAction {

	private Log log = LogFactory.getLog(SelectQuestionsAction.class);

	/**
	 * Used when no dispatch parameter selects a method, so the user simply returns to the input
	 * page.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return mapping.getInputForward();
	}

	public ActionForward add_to_groups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {

			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));
			// When exactly one question is selected, this skips the multi-question page and
			// forwards straight to that question's group editor. Returning null tells Struts the
			// response is already handled.
			if (questions != null && questions.size() == 1) {
				JavaCGI.forward("/qbeditor/ModifyQuestionGroups.do?id=" + questions.get(0).getId(), request, response);
				return null;
			}
			// For zero or several questions, the list goes to the "add_to_groups" view.
			request.setAttribute("questions", questions);

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("add_to_groups");
	}

	public ActionForward make_public(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		saveSearchForm(request);
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {

			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));

			// Questions written by another class are skipped without any message, so a mixed
			// selection changes only the user's own questions.
			for (QuestionDTO question : questions) {
				if (!question.getAuthor().equals(Context.getContext(request.getSession()).getClassDTO())) {
					continue;
				}
				question.setQuestionPrivate(false);
				provider.saveQuestion(question);
			}

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward make_private(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		saveSearchForm(request);
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {

			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));

			// Questions are saved one at a time in selection order.
			for (QuestionDTO question : questions) {
				if (!question.getAuthor().equals(Context.getContext(request.getSession()).getClassDTO())) {
					continue;
				}
				// Check for references
				if (provider.countAllReferences(question.getId()).intValue() > 0) {
					ActionMessages messages = new ActionMessages();
					ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.noprivate.question.msg", question.getName());
					messages.add("org.apache.struts.action.ERROR", message);
					saveErrors(request, messages);
					log.error(String.format("Cannot make question with id %d private", question.getId()));
					return mapping.getInputForward();
				}
				question.setQuestionPrivate(true);
				provider.saveQuestion(question);
			}

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward export(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {

			// send the HTTP headers and the file name to browser to open (or to download) the .qu file
			Calendar CAL = Calendar.getInstance();
			response.setDateHeader("Date", CAL.getTimeInMillis());
			response.setHeader("Server", "Maple T.A. 8.0");
			response.setContentType("text/x-edu15-questionbank");
			response.setHeader("Content-Disposition", "attachment; filename=" + "questions.qu");

			// The raw selected ids are passed here, unlike the other handlers, which convert them
			// with ServiceUtils.longToLong first.
			provider.exportToQUFile(sqaForm.getQuestions(), response.getWriter());

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		// Returning null leaves the written file as the whole response instead of forwarding to a
		// page.
		return null;
	}

	public ActionForward clone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider provider = ServiceFactory.questionService();
		IQuestionGroupMapServiceProvider mapper = ServiceFactory.questionGroupMapService();

		try {
			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));
			for (QuestionDTO question : questions) {
				// Other authors' private questions are not cloned. Public questions from anyone,
				// and the user's own questions, are.
				if (isHiddenFrom(question, request)) {
					continue;
				}
				QuestionDTO clone = new QuestionDTO();
				// BeanUtils.copyProperties copies every readable property into the new bean. The
				// lines below then overwrite the fields that must not be carried over.
				BeanUtils.copyProperties(clone, question);
				// Update basic fields
				clone.setId(0L);
				clone.setLatestRevision(null);
				clone.setCreated(new Date());
				clone.setLastModified(new Date());
				// For example, a question named "Limits" produces "Limits - clone".
				clone.setName(question.getName() + " - clone");
				clone.setDeleted(false);
				clone.setQuestionPrivate(true);
				clone.setAuthor(ctx.getClassDTO());
				clone.setAnnotation("");
				clone.setUid(null);
				// The groups are emptied before saving and re-attached afterwards through the
				// group map service, once the clone has been saved.
				clone.setGroups(new ArrayList<QuestionGroupDTO>());
				provider.saveQuestion(clone);
				// Update groups
				for (QuestionGroupDTO group : question.getGroups()) {
					// Only groups for this class get cloned
					if (group.getCreator().equals(ctx.getClassDTO())) {
						mapper.addQuestionToGroup(clone, group);
					}
				}
			}

			// Rebuild the question group tree
			QuestionGroupManager manager = getQuestionGroupManager(request);
			// The cached group tree is rebuilt so it shows the new clones and their group links.
			manager.rebuild();
		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward purge(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		// With nothing selected, this returns before touching the service, and no result alert is
		// shown.
		if (sqaForm.getQuestions().length == 0) {
			return mapping.findForward("questions");
		}
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {
			int counter = 0;

			Long[] array = ServiceUtils.longToLong(sqaForm.getQuestions());
			ArrayList<Long> pObjects = new ArrayList<Long>();

			for (Long id : array) {
				// collect the questions that can be deleted
				if (provider.canDelete(id)) {
					pObjects.add(id);
				}

			}
			if (!pObjects.isEmpty()) {
				// The counter takes whatever count delete returns. That count is then shown in the
				// result alert.
				counter += provider.delete(pObjects);
			}

			ActionUtils.setAlert(request, MessageUtils.getMessage("QuestionRepositoryActionForm.cleanup.result", new Object[] { counter }));

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward cleanup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		Context ctx = Context.getContext(request.getSession());

		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {
			List<Long> objects = new ArrayList<Long>();
			int counter = 0;

			// get revisions to clean up
			objects = provider.getRevisionQuestionsIdsToCleanup(ctx.getCid());
			if (!objects.isEmpty()) {
				// delete them
				counter += provider.delete(objects);
			}

			// get deleted objects
			objects.clear();
			objects = provider.getDeletedQuestionsIdsToCleanup(ctx.getCid());
			if (!objects.isEmpty()) {
				// delete them
				counter += provider.delete(objects);
			}
			// This shows one alert with the combined count from both passes.
			ActionUtils.setAlert(request, MessageUtils.getMessage("QuestionRepositoryActionForm.cleanup.result", new Object[] { counter }));

		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {
			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));
			for (QuestionDTO question : questions) {
				if (question.getAuthor().equals(ctx.getClassDTO())) {
					// This sets a deleted flag on the question and saves it. The question stays
					// stored, which is why undelete can restore it by clearing the flag.
					question.setDeleted(true);
					provider.saveQuestion(question);
				}
			}

			// Rebuild the question group tree
			QuestionGroupManager manager = getQuestionGroupManager(request);
			// The group tree is rebuilt after the whole loop, not per question, so it reflects
			// every change at once.
			manager.rebuild();
		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	public ActionForward undelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm sqaForm = (SelectQuestionsActionForm) form;
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider provider = ServiceFactory.questionService();

		try {
			List<QuestionDTO> questions = provider.getQuestions(ServiceUtils.longToLong(sqaForm.getQuestions()));
			for (QuestionDTO question : questions) {
				// As in delete, only the user's own questions change, and other authors'
				// selections are ignored.
				if (question.getAuthor().equals(ctx.getClassDTO())) {
					question.setDeleted(false);
					provider.saveQuestion(question);
				}
			}

			// Rebuild the question group tree
			QuestionGroupManager manager = getQuestionGroupManager(request);
			manager.rebuild();
		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
			return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}

	private boolean isHiddenFrom(QuestionDTO question, HttpServletRequest request) throws Exception {
		// The private flag is read through BeanUtils as a string and matched against "true". A
		// question is hidden only when it is private and its author differs from the session's
		// class.
		return "true".equals(BeanUtils.getProperty(question, "questionPrivate")) && !question.getAuthor().equals(Context.getContext(request.getSession()).getClassDTO());
	}

	private QuestionGroupManager getQuestionGroupManager(HttpServletRequest request) throws Exception {
		// The manager is cached in the session under "group.manager" and created on first use for
		// the current class. Later calls reuse it and rely on rebuild to refresh it.
		QuestionGroupManager manager = (QuestionGroupManager) request.getSession().getAttribute("group.manager");
		if (manager == null) {
			Context ctx = Context.getContext(request.getSession());
			manager = new QuestionGroupManager(ctx.getClassDTO());
			request.getSession().setAttribute("group.manager", manager);
		}
		return manager;
	}

	/**
	 * Save the search from the session
	 * 
	 * @param request
	 *            the request that contains the session
	 */
	private void saveSearchForm(HttpServletRequest request) {
		QuestionSearchActionForm questionform = (QuestionSearchActionForm) request.getSession().getAttribute("QuestionRepositoryForm");
		// The search form is copied into a fresh instance so the request keeps a snapshot even if
		// the session form changes later. When the session has no search form, nothing is stored.
		QuestionSearchActionForm qform = new QuestionSearchActionForm();
		try {
			if (questionform != null) {
				BeanUtils.copyProperties(qform, questionform);
				request.setAttribute("SavedQuestionSearchActionForm", qform);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}

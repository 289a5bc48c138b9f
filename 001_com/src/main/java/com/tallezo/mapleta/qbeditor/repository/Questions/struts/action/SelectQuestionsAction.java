/*
 * Handles the bulk actions a user runs on questions ticked in the question repository: grouping,
 * visibility changes, export, cloning, soft delete and undelete, purge and cleanup. Struts picks
 * the handler method by name, and each handler reads the selected ids from
 * SelectQuestionsActionForm and loads the matching DTOs through the question service. Several
 * handlers change only questions whose author equals the current class taken from the session
 * Context. Any exception becomes a generic error message and a log entry, and the user goes back
 * to the input page. Most handlers first copy the session search form into the request so the
 * question list can be shown with the same search, and handlers that change group membership or
 * deletion state rebuild the session's QuestionGroupManager.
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

import gateway.question.Question;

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

/**
 * Action executed after the user selects questions in the QuestionRepository.
 */
public class SelectQuestionsAction extends DispatchAction {

	private Log log = LogFactory.getLog(SelectQuestionsAction.class);
	
	/**
	 * DispatchAction calls this when the request names no handler method; it changes nothing and
	 * returns to the input page.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) throws Exception {

		return mapping.getInputForward();
		
	}
	
	/**
	 * If only one question is selected, the user is forwarded to the Question Group page for that question,
	 * else, the selected questions are passed on to the add to groups page.
	 */
	public ActionForward add_to_groups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The form carries the ids of the questions ticked in the repository list.
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			// A single question goes straight to its group editor. The forward is done server-side
			// and null is returned so Struts does not forward a response that is already handled.
			if (questions != null && questions.size() == 1) {
				JavaCGI.forward("/qbeditor/ModifyQuestionGroups.do?id=" + questions.get(0).getId(), request, response);
				return null;
			}
			// With zero or several questions, or a null list, the list is exposed as request
			// attribute "questions" for the add_to_groups view.
			request.setAttribute("questions", questions);
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("add_to_groups");
	}
	
	/**
	 * Make selected questions public.
	 */
	public ActionForward make_public(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		saveSearchForm(request);
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {	
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			Context ctx = Context.getContext(request.getSession());
			for (QuestionDTO question : questions) {
				// Questions authored by another class are skipped without any message. Each
				// matching question is saved as soon as it is changed.
				if (question.getAuthor().equals(ctx.getClassDTO())) {
					question.setPrivate(false);
					questionService.saveQuestion(question);
				}
			}
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("questions");
	}	
	
	/**
	 * Make selected questions private.
	 */
	public ActionForward make_private(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		saveSearchForm(request);
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {	
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			Context ctx = Context.getContext(request.getSession());
			for (QuestionDTO question : questions) {
				// Only the current class's own questions can be made private; the rest are
				// skipped.
				if (!question.getAuthor().equals(ctx.getClassDTO())) {
					continue;
				}
				int cnt = questionService.countAllReferences(question.getId()).intValue();
				// A question still referenced elsewhere cannot be made private, and this ends the
				// whole request. Questions earlier in the loop have already been saved. For
				// example, with A (0 references), B (2 references) and C selected, A becomes
				// private, B raises the error and C is not touched.
				if (cnt > 0) {
					ActionMessages errors = new ActionMessages();
		            errors.add("org.apache.struts.action.ERROR",
		                       new ActionMessage("QuestionRepositoryActionForm.noprivate.question.msg", question.getName()));		
		            saveErrors(request, errors);

		    		log.error(String.format("Cannot make question with id %d private", question.getId()));
		    		
		    		return mapping.getInputForward();					
				}
				question.setPrivate(true);
				questionService.saveQuestion(question);
			}
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("questions");
	}	

	/**
	 * Export the selected questions into a .qu file (i.e. question bank).
	 */
	public ActionForward export(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {
			// All headers are set before the writer is obtained and the body is written. The
			// Content-Disposition header asks the browser to save the download as questions.qu.
			Calendar cal = Calendar.getInstance();
			response.setDateHeader("Date", cal.getTimeInMillis());
			response.setHeader("Server", "Maple T.A. 5.0");
			response.setContentType("text/x-edu15-questionbank");       
			response.setHeader("Content-Disposition","attachment; filename=questions.qu");
			// The raw id array from the form is passed here, unlike the other handlers, which
			// convert it with ServiceUtils.longToLong first.
			questionService.exportToQUFile(selectedQuestions.getQuestions(), response.getWriter());
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}		
		
		// Null tells Struts the response body has already been written, so no page is forwarded.
		return null;
		
	}
	
	/**
	 * Clone selected questions. Does not copy revisions.
	 */
	public ActionForward clone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		IQuestionGroupMapServiceProvider questionGroupMapService = ServiceFactory.questionGroupMapService();
		try {
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			for (QuestionDTO question : questions) {
				// Other classes' private questions are skipped. Public questions from any author,
				// and the class's own private questions, are cloned.
				if (question.isPrivate() && !question.getAuthor().equals(ctx.getClassDTO())) {
					continue;
				}
				QuestionDTO cloned = new QuestionDTO();
				// BeanUtils copies every bean property, and the lines that follow reset identity,
				// timestamps, ownership and state so the clone does not carry the original's id,
				// uid, revision link or annotation.
				BeanUtils.copyProperties(cloned, question);
				cloned.setId(0L);
				cloned.setLatestRevision(null);
				cloned.setCreated(new Date());
				cloned.setLastModified(new Date());
				// For example, "Limits 1" becomes "Limits 1 - clone", and the question's fields
				// are renamed to match that new name.
				cloned.setName(question.getName() + " - clone");
				cloned.setQuestionFields(Question.renameFields(question.getQuestionFields(), cloned.getName()));
				cloned.setDeleted(false);
				// A clone always starts private and owned by the current class, whatever the
				// original's owner or visibility was.
				cloned.setPrivate(true);
				cloned.setAuthor(ctx.getClassDTO());
				cloned.setAnnotation("");
				cloned.setUid(null);
				// copyProperties copies the reference to the original's group list, so a new empty
				// list is set. Memberships are then added explicitly below, after the clone is
				// saved.
				cloned.setGroups(new ArrayList<QuestionGroupDTO>());
				//clone question
				questionService.saveQuestion(cloned);
				
				//map the clone to the same groups as the original question if we own the group.
				for (QuestionGroupDTO group : question.getGroups()) {
					// The clone joins only those of the original's groups that the current class
					// created.
					if (group.getCreator().equals(ctx.getClassDTO())) {
						questionGroupMapService.addQuestionToGroup(cloned, group);
					}
				}
			}
			
			// The rebuild runs once, after all clones and group mappings are saved, so the cached
			// manager reflects the new memberships.
			QuestionGroupManager groupManager = getQuestionGroupManager(request);
			groupManager.rebuild();
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("questions");
	}

	public ActionForward purge(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;

		// An empty selection returns to the list at once, with no service call and no result
		// alert.
		if (selectedQuestions.getQuestions().length == 0) {
			return mapping.findForward("questions");
		}
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {
			int counter = 0;
			Long[] array = ServiceUtils.longToLong(selectedQuestions.getQuestions());
			ArrayList<Long> list = new ArrayList<Long>();
			for (Long questionId : array) {
				// Each id is checked on its own, and only ids the service allows to be deleted are
				// gathered into one batch delete.
				if (questionService.canDelete(questionId)) {
					list.add(questionId);
				}
			}
			if (!list.isEmpty())
				counter += questionService.delete(list);

			// The alert reports the number returned by delete. For example, if 5 questions are
			// selected and 3 pass canDelete, the message shows whatever count the service returns
			// for those 3.
			ActionUtils.setAlert(request, MessageUtils.getMessage("QuestionRepositoryActionForm.cleanup.result", new Object[] { counter }));
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}

		return mapping.findForward("questions");
	}
	
	public ActionForward cleanup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		// Cleanup ignores the selection and works on the whole course, identified by the context's
		// cid.
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try {
			List<Long> list = new ArrayList<Long>();
			int counter = 0;
			
			//delete revision questions
			list = questionService.getRevisionQuestionsIdsToCleanup(ctx.getCid());
			if (!list.isEmpty())
				counter += questionService.delete(list);

			//delete questions marked as deleted
			list.clear();			
			list = questionService.getDeletedQuestionsIdsToCleanup(ctx.getCid());
			// The empty check skips the service call when there is nothing to remove.
			if (!list.isEmpty())
				counter += questionService.delete(list);

			ActionUtils.setAlert(request, MessageUtils.getMessage("QuestionRepositoryActionForm.cleanup.result", new Object[] { counter }));
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}

		return mapping.findForward("questions");		
	}
	
	/**
	 * Delete the selected questions authored by the current user by marking them as deleted.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try{
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			for (QuestionDTO question : questions) {
				// Deletion here is soft: the current class's own questions are flagged deleted and
				// saved, not removed; purge and cleanup do the actual removal.
				if (question.getAuthor().equals(ctx.getClassDTO())) {
					question.setDeleted(true);
					questionService.saveQuestion(question);
				}
			}
			// The group manager is rebuilt so that it reflects the changed deletion flags.
			QuestionGroupManager groupManager = getQuestionGroupManager(request);
			groupManager.rebuild();
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("questions");
	}
	
	/**
	 * Undelete the selected questions.
	 */
	public ActionForward undelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveSearchForm(request);
		SelectQuestionsActionForm selectedQuestions = (SelectQuestionsActionForm)form;
		
		Context ctx = Context.getContext(request.getSession());
		IQuestionServiceProvider questionService = ServiceFactory.questionService();
		try{
			List<QuestionDTO> questions = questionService.getQuestions(ServiceUtils.longToLong(selectedQuestions.getQuestions()));
			for (QuestionDTO question : questions) {
				// As with delete, only the current class's own questions are changed; others are
				// silently skipped.
				if (question.getAuthor().equals(ctx.getClassDTO())) {
					question.setDeleted(false);
					questionService.saveQuestion(question);
				}
			}
			QuestionGroupManager groupManager = getQuestionGroupManager(request);
			groupManager.rebuild();
		} catch (Exception ex) {
			ActionMessages errors = new ActionMessages();
            errors.add("org.apache.struts.action.ERROR",
                       new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", ex));		
            saveErrors(request, errors);

    		log.error("An unkown error occurred: ", ex);
    		
    		return mapping.getInputForward();
		}
		
		return mapping.findForward("questions");
	}	

	/**
	 * Retrieve the question group manager for the current course.
	 */
	private QuestionGroupManager getQuestionGroupManager(HttpServletRequest request) throws Exception {
		// The manager is cached in the session under "group.manager". It is built from the current
		// class DTO on first use and then reused by later requests in the same session.
		QuestionGroupManager groupManager = (QuestionGroupManager)request.getSession().getAttribute("group.manager");
		if (groupManager == null) {
			Context ctx = Context.getContext(request.getSession());
			groupManager = new QuestionGroupManager(ctx.getClassDTO());
			request.getSession().setAttribute("group.manager", groupManager);
		}
		return groupManager;
	}
	
	/**
	 * Save search form.
	 */
	private void saveSearchForm(HttpServletRequest request) {
		// The search form lives in the session as "QuestionRepositoryForm". Its properties are
		// copied into a new form so that later changes to the session object do not alter the
		// copy.
		QuestionSearchActionForm searchForm = (QuestionSearchActionForm)request.getSession().getAttribute("QuestionRepositoryForm");
		QuestionSearchActionForm savedSearchForm = new QuestionSearchActionForm();
		try {
			// With no search form in the session, no attribute is set, and the list page gets no
			// saved search.
			if (searchForm != null) {
				BeanUtils.copyProperties(savedSearchForm, searchForm);
				// The copy is stored only for this request, as "SavedQuestionSearchActionForm",
				// for the page that follows.
				request.setAttribute("SavedQuestionSearchActionForm", savedSearchForm);
			}
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}	
}

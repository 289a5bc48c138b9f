package com.tallezo.mapleta.qbeditor.tiles;

import com.tallezo.mapleta.qbeditor.struts.action.QBProgressActionForm;
import com.tallezo.mapleta.qbeditor.struts.action.QBValidateActionForm;

import dbEdit.LocalTest;
import dbEdit.ValidationMode;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.Controller;

/**
 * The progress of a run over a question bank. The session attribute "question.bank.monitor"
 * names the session attribute of the run's progress form ("QBInstallActionForm" while a bank is
 * installed, "QBValidateActionForm" while one is checked).
 * <p>
 * As a tile controller it puts the running form ("progressForm") and its percentage
 * ("percentDone") in the tile. As an action it watches a validation: while it runs the page
 * ("validate") polls; once it is done the findings go in the request ("validationErrors"), the
 * form and the monitor leave the session, and a bank that passed in REPLACE mode becomes the
 * session's bank ("question.bank") and the action forwards to "success", else to "failure".
 * QBInstallAction watches an install the same way.
 */
public class QBProgressController extends Action implements Controller {

	public static final String SESSION_ATTRIBUTE_MONITOR = "question.bank.monitor";
	public static final String SESSION_ATTRIBUTE_VALIDATE_FORM = "QBValidateActionForm";
	public static final String SESSION_ATTRIBUTE_QUESTION_BANK = "question.bank";

	public static final String TILE_ATTRIBUTE_PROGRESS_FORM = "progressForm";
	public static final String TILE_ATTRIBUTE_PERCENT_DONE = "percentDone";
	public static final String REQUEST_ATTRIBUTE_VALIDATION_ERRORS = "validationErrors";

	public void perform(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws ServletException, IOException {
		HttpSession session = request.getSession();
		Object monitor = session.getAttribute(SESSION_ATTRIBUTE_MONITOR);
		if (monitor == null) {
			return;
		}
		Object form = session.getAttribute(monitor.toString());
		if (form instanceof QBProgressActionForm) {
			QBProgressActionForm progress = (QBProgressActionForm) form;
			tileContext.putAttribute(TILE_ATTRIBUTE_PROGRESS_FORM, progress);
			tileContext.putAttribute(TILE_ATTRIBUTE_PERCENT_DONE, Integer.valueOf(progress.getPercentDone()));
		}
	}

	public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws Exception {
		perform(tileContext, request, response, servletContext);
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		QBValidateActionForm form = (QBValidateActionForm) session.getAttribute(SESSION_ATTRIBUTE_VALIDATE_FORM);
		if (form == null || form.getLocalTest() == null) {
			return mapping.findForward("success");
		}
		LocalTest lt = form.getLocalTest();
		if (lt.isValidating()) {
			form.updateProgress();
			return mapping.findForward("validate");
		}

		session.removeAttribute(SESSION_ATTRIBUTE_VALIDATE_FORM);
		session.removeAttribute(SESSION_ATTRIBUTE_MONITOR);
		if (!lt.getValidationErrors().isEmpty()) {
			request.setAttribute(REQUEST_ATTRIBUTE_VALIDATION_ERRORS, lt.getValidationErrors());
			return mapping.findForward("failure");
		}
		if (form.getMode() == ValidationMode.REPLACE) {
			lt.setQBModified(true);
			session.setAttribute(SESSION_ATTRIBUTE_QUESTION_BANK, lt);
		}
		return mapping.findForward("success");
	}
}

/*
 * Streams the question bank kept in the session under "question.bank" to the browser as a file
 * download. The dispatch base class sends requests without a method choice to unspecified, which
 * only picks the "success" forward when no bank is stored and the "download" forward when one is.
 * download then has the question service write the bank straight into the response body. Both
 * methods read the session without creating one, so a missing session is handled like a missing
 * bank.
 */
package com.tallezo.mapleta.qbeditor.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import dbEdit.LocalTest;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class UidDownloadAction extends DispatchAction{
	
	

	public ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		ActionForward forward;
		HttpSession session = ActionUtils.getSession(request);
		// getSession(false) can return null, so the session is checked before the attribute is
		// read.
		LocalTest qb = session == null ? null : (LocalTest) session.getAttribute("question.bank");
		if(qb == null){
			forward = mapping.findForward("success");
		}else{
			forward = mapping.findForward("download");
		}
		
		return forward;
	}
	
	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		HttpSession session = ActionUtils.getSession(request);
		LocalTest qb = session == null ? null : (LocalTest) session.getAttribute("question.bank");
		
		// With no bank there is nothing to export, so the plain forward is returned instead of a
		// file.
		if(qb == null){
			return mapping.findForward("success");
		}else{
			IQuestionServiceProvider questionService = ServiceFactory.questionService();
			try{
			    //Set response type
				Calendar cal = Calendar.getInstance();
				// Headers are set before the output stream is written, because they cannot change
				// once the response is committed.
				response.setDateHeader("Date", cal.getTimeInMillis());
				response.setHeader("Server", "Maple T.A. 5.0");
				response.setContentType("text/x-edu15-questionbank");
				//Set file name to "questions.qu"
				response.setHeader("Content-Disposition", "attachment; filename=questions.qu");

				
				// The export writes directly into the servlet output stream; on both success and
				// failure the method then returns null, so Struts renders no further page.
				questionService.exportToQUFile(qb, response.getOutputStream());
			}catch(Exception e){
				// A failure is saved as a Struts error and logged, but since null is returned no
				// page is forwarded to display it.
				ActionMessages errors = new ActionMessages();

				ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
				errors.add("org.apache.struts.action.ERROR", message);
				saveErrors(request, errors);

				log.error("An unkown error occurred: ", e);

			}
		}
		//Return null, because we are done using the output stream
		return null;
	}
}

package com.tallezo.mapleta.gateway.struts.action;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.ClassConf;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ClassHomepage extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
	                             HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		HttpSession session = request.getSession();
		Context ctx = Context.getContext(session);
		// -1 marks "no class chosen" and is kept when neither the request nor the session context
		// supplies a class.
		long cid = -1;
		// An explicit cid parameter takes precedence over the class remembered in the session
		// context; a non-numeric value makes parseLong throw NumberFormatException.
		if (request.getParameter("cid") != null) { //$NON-NLS-1$
			cid = Long.parseLong(request.getParameter("cid")); //$NON-NLS-1$
		} else if (ctx != null && ctx.getCid() != -1) {
			cid = ctx.getCid();
		}
		
		ClassDTO classDTO = ServiceFactory.classesService().findByID(cid);
		
		if (classDTO == null) {
			ActionMessages msgs = new ActionMessages();
			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("invalid.lookup.msg")); //$NON-NLS-1$ //$NON-NLS-2$
			saveErrors(request, msgs);
			return mapping.findForward("failure"); //$NON-NLS-1$
		}
		
		// Access is checked only after the class is known to exist, so an unknown id gets the
		// lookup error rather than the registration message.
		if (ctx == null || !allowAccess(ctx, classDTO)) {
			// If registration is open they are sent to self-registration,
			// otherwise they get a "not registered" error
			if(!classDTO.isRegistrationLocked()) {
				// Built here rather than looked up in the mapping, so this path does not depend on
				// a configured forward.
				ActionForward redirect = new ActionForward("list", "/classmanager/SelfRegistration.do?mode=list", false, true); //$NON-NLS-1$ //$NON-NLS-2$
				return redirect;
			} else {
				ActionMessages msgs = new ActionMessages();
				msgs.add("org.apache.struts.action.ERROR", new ActionMessage("class.not.registered", classDTO.getName())); //$NON-NLS-1$ //$NON-NLS-2$
				saveErrors(request, msgs);
				return mapping.findForward("failure"); //$NON-NLS-1$
			}
		}
		
		ClassConf cc = SystemConf.getClassConf(classDTO);
		
		request.setAttribute("homepage", getIndexPage(cc)); //$NON-NLS-1$
		
		
		// Set the taClass for the "classname" hook
		request.setAttribute("taClass", classDTO);
		
		// Give the page a title
		request.setAttribute("className", classDTO.getName()); //$NON-NLS-1$
		
		
		
		return mapping.findForward("success"); //$NON-NLS-1$
	}
	
	private boolean allowAccess(Context ctx, ClassDTO classDTO) {
		// Administrators and proctors pass regardless of enrollment; everyone else needs at least
		// the student role in this particular class.
		boolean allowed = ( 
				ctx.getRoleInClass(classDTO.getCid()).atLeast(Role.STUDENT) ||
				ctx.getDefaultRole().equals(Role.ADMINISTRATOR)          ||
				ctx.getDefaultRole().equals(Role.PROCTOR)
				);
		return allowed;
	}
	
	/**
	 * Looks for an index.jsp in the class's public directory, recursively
	 * asking parent class configurations when it is not found.
	 * @param c the class configuration
	 * @return Path to the default class homepage. Never null
	 */
	private static String getIndexPage(ClassConf c) {
		if(new File(c.getPublicHtmlDir(), "index.jsp").isFile()) { //$NON-NLS-1$
			return "/WEB-INF/jsp/classhomepage/defaultclasshomepage.jsp"; //$NON-NLS-1$
		} else {
			if(c.getParent() != null) {
				return getIndexPage(c.getParent());
			} else {
				return "/WEB-INF/jsp/classhomepage/defaultclasshomepage.jsp"; //$NON-NLS-1$
			}
		}
	}

}

/*
 * Routes an LTI launch to the MapleTA page that its resource is mapped to, or lets a user with
 * EDIT_CLASS create that mapping. execute copies launch data from the session Context into the
 * form and then handles any mapping or creation button in the request. If no button returns a
 * forward, it reads the stored mapping for the resource GUID and forwards to system home, class
 * home, an assignment launch or the mapping chooser. Before each of those four paths,
 * reassignRoleToUser brings the user's system role and class enrollment in line with the launch
 * role. Throughout, -1 means "no class" or "no assignment".
 */
package com.tallezo.mapleta.classadmin.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.classadmin.struts.actionform.ClassInfoForm;
import com.tallezo.mapleta.classadmin.struts.actionform.LtiMappingActionForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to map between MapleTA and LTI
 * classes, and assignments.
 * 
 */
public class LtiMappingAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Context context = Context.getContext(request);
		// Without a Context there is no launch data, so an error page is rendered directly, and
		// returning null tells Struts the response is already written.
		if (context == null) {
			request.setAttribute("errorMessage", MessageUtils.getMessage("lti.mapping.message2"));
			request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
			return null;
		}
		LtiMappingActionForm actionForm = (LtiMappingActionForm) form;

		// This must run before doButtonActions and the lookups, because they read the resource
		// GUID, context GUID, login and instructor id from the form.
		getContextLti(actionForm, context);

		// A non-null forward means a button was handled. The AssignmentMapping button saves and
		// returns null, so control falls through, the mapping it just saved is read below, and the
		// assignment is launched.
		ActionForward forward = doButtonActions(request, mapping, actionForm, context);
		if (forward != null) {
			return forward;
		}

		// All four calls look up the same mapping by resource GUID. With no mapping they yield -1,
		// -1, false and false, which reaches the final branch.
		long classId = getMappedClass(actionForm.getResourceGuid());
		long assignmentId = getMappedAssignment(actionForm.getResourceGuid());
		boolean classHomeLaunch = isClassHomeLaunch(actionForm.getResourceGuid());
		boolean systemHomeLaunch = isSystemHomeLaunch(actionForm.getResourceGuid());

		// The branches are exclusive. System home applies only with the class-home flag off. Class
		// home also needs a mapped class. An assignment launch needs both ids and neither flag.
		if (systemHomeLaunch && !classHomeLaunch) {
			request.getSession().setAttribute("context", context);
			// Passing -1 skips the class-enrollment step of reassignRoleToUser, so only the system
			// role is updated.
			reassignRoleToUser(-1L, context.getUser(), context.getLtiLaunch().getUser().getRole());
			return mapping.findForward("systemHome");
		} else if (classHomeLaunch && classId != -1 && !systemHomeLaunch) {
			context.setCid(classId);
			request.getSession().setAttribute("context", context);
			reassignRoleToUser(classId, context.getUser(), context.getLtiLaunch().getUser().getRole());
			return mapping.findForward("classHome");
		} else if (!classHomeLaunch && !systemHomeLaunch && classId != -1 && assignmentId != -1) {
			actionForm.setClassId(classId);
			actionForm.setAssignmentId(assignmentId);
			reassignRoleToUser(classId, context.getUser(), context.getLtiLaunch().getUser().getRole());
			return launchAssignment(request, response, actionForm, context);
		} else {
			reassignRoleToUser(-1L, context.getUser(), context.getLtiLaunch().getUser().getRole());
			// An unmapped or partly mapped resource can only be mapped by a user holding
			// EDIT_CLASS; any other user gets an error page.
			if (context.notAuthorized(SystemPrivilege.EDIT_CLASS)) {
				request.setAttribute("errorMessage", MessageUtils.getMessage("lti.mapping.message1"));
				request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
				return null;
			} else {
				forward = newMapping(request, mapping, actionForm);
			}
		}

		return forward;
	}

	/**
	 * Put context lti info in action form.
	 * 
	 * @param form
	 * @param context
	 */
	private static void getContextLti(LtiMappingActionForm form, Context context) {
		// The instructor id comes from looking up the login as a profile. It is -1 when no profile
		// exists or the lookup fails.
		form.setResourceGuid(context.getLtiLaunch().getResourceGuid());
		form.setContextGuid(context.getLtiLaunch().getContextGuid());
		form.setUserLogin(context.getLtiLaunch().getUser().getUserLogin());
		form.setInstructorId(Long.valueOf(getInstructorId(form.getUserLogin())));
	}

	/**
	 * Perform button actions.
	 * 
	 * @param request
	 * @param mapping
	 * @param form
	 * @param context
	 * @return
	 * @throws ServiceProviderException
	 */
	private static ActionForward doButtonActions(HttpServletRequest request, ActionMapping mapping,
			LtiMappingActionForm form, Context context) throws ServiceProviderException {
		// Only the first matching parameter is handled, in this order. NewClass pre-fills a class
		// form from the LTI context id and title, uses the title for both the full and short name,
		// and sets cancel to return to this action.
		if (request.getParameter("NewClass") != null) {
			ClassInfoForm infoForm = new ClassInfoForm();
			infoForm.setCourseId(context.getLtiLaunch().getContextId());
			infoForm.setClassName(context.getLtiLaunch().getContextTitle());
			infoForm.setClassShortName(context.getLtiLaunch().getContextTitle());
			request.setAttribute("InfoForm", infoForm);
			request.setAttribute("specified_cancel_action", "/classadmin/ltimapping.do");
			return mapping.findForward("NewClass");
		} else if (request.getParameter("NewAssignment") != null) {
			// The class chosen on the mapping page becomes the current class, so the new
			// assignment, lesson or import page works within it.
			context.setCid(form.getAssignmentClassId());
			request.getSession().setAttribute("context", context);
			return mapping.findForward("NewAssignment");
		} else if (request.getParameter("NewLesson") != null) {
			context.setCid(form.getAssignmentClassId());
			request.getSession().setAttribute("context", context);
			return mapping.findForward("NewLesson");
		} else if (request.getParameter("ImportContent") != null) {
			context.setCid(form.getAssignmentClassId());
			request.getSession().setAttribute("context", context);
			return mapping.findForward("ImportContent");
		} else if (request.getParameter("ClassHomeMapping") != null && context.isAuthorized(SystemPrivilege.EDIT_CLASS)) {
			// Each save runs in its own transaction. On failure the transaction is rolled back and
			// the exception is rethrown to Struts.
			ServiceFactory.beginTransaction();
			try {
				ServiceFactory.ltiMappingService().save(
						new LTIMappingDTO(form.getResourceGuid(), form.getClassId(), -1L, true, false));
				ServiceFactory.commitTransaction();
			} catch (ServiceProviderException e1) {
				e1.printStackTrace();
				ServiceFactory.rollbackTransaction();
				throw e1;
			}

			context.setCid(form.getClassId());
			request.getSession().setAttribute("context", context);
			return mapping.findForward("classHome");
		} else if (request.getParameter("SystemHomeMapping") != null) {
			ServiceFactory.beginTransaction();
			try {
				ServiceFactory.ltiMappingService().save(
						new LTIMappingDTO(form.getResourceGuid(), -1L, -1L, false, true));
				ServiceFactory.commitTransaction();
			} catch (ServiceProviderException e1) {
				e1.printStackTrace();
				ServiceFactory.rollbackTransaction();
				throw e1;
			}

			request.getSession().setAttribute("context", context);
			return mapping.findForward("systemHome");
		} else if (request.getParameter("AssignmentMapping") != null && form.getAssignmentClassId() != -1
				&& form.getAssignmentId() != -1 && context.isAuthorized(SystemPrivilege.EDIT_CLASS)) {
			ServiceFactory.beginTransaction();
			try {
				ServiceFactory.ltiMappingService().save(
						new LTIMappingDTO(form.getResourceGuid(), form.getAssignmentClassId(), form.getAssignmentId(),
								false, false));
				ServiceFactory.ltiLastClassMappingService().save(
						new LTILastClassMappingDTO(form.getContextGuid(), form.getAssignmentClassId(), form
								.getUserLogin()));
				ServiceFactory.commitTransaction();
			} catch (ServiceProviderException e1) {
				e1.printStackTrace();
				ServiceFactory.rollbackTransaction();
				throw e1;
			}

			// Returning null lets execute continue and launch the newly mapped assignment.
			return null;
		}
		return null;
	}

	/**
	 * Set new mapping attributes in request.
	 * 
	 * @param request
	 * @param mapping
	 * @param form
	 * @return
	 * @throws ServiceProviderException
	 */
	private static ActionForward newMapping(HttpServletRequest request, ActionMapping mapping,
			LtiMappingActionForm form) throws ServiceProviderException {
		// The chooser receives the classes keyed by class id as a string.
		request.setAttribute("classList", getClassesForInstructor(form.getInstructorId()));
		// Preselects the form's class. When that is -1, it uses the last class this login chose in
		// this LTI context, which is "-1" if there is none.
		if (form.getClassId() == -1) {
			request.setAttribute("lastClass", getLastClassMapping(form.getContextGuid(), form.getUserLogin()));
		} else {
			request.setAttribute("lastClass", form.getClassId());
		}
		if (form.getAssignmentId() != -1) {
			request.setAttribute("selectedAssignment", form.getAssignmentId());
		}
		// Tells the chooser page whether this launch accepts grade pushback.
		request.setAttribute("canPushbackGrade", Context.getContext(request).getLtiLaunch().isPushbackOutcomeAcceptable());
		return mapping.findForward("ChooseMapping");
	}

	private static ActionForward launchAssignment(HttpServletRequest request, HttpServletResponse response,
			LtiMappingActionForm form, Context context) throws ServiceProviderException, ServletException, IOException {
		// Sets the current class, then builds a test-module URL. The class and assignment names
		// are URL-encoded in UTF-8, and testId is the id of the assignment-in-class record. For
		// example, the class name "Calc I" encodes as "Calc+I".
		context.setCid(form.getClassId());
		request.getSession().setAttribute("context", context);

		String url = "/modules/test.Test?className="
				+ URLEncoder.encode(ServiceFactory.classesService().findByID(form.getClassId()).getName(), "UTF-8")
				+ "&testName="
				+ URLEncoder.encode(ServiceFactory.assignmentService().findById(form.getAssignmentId()).getName(), "UTF-8")
				+ "&testId="
				+ ServiceFactory.assignmentClassService().findByClassAndAssignmentId(form.getClassId(), form.getAssignmentId()).getId();
		// Forwarding inside the server keeps the session Context, and returning null tells Struts
		// the response is done.
		request.getRequestDispatcher(url).forward(request, response);

		return null;
	}

	/**
	 * Sets the user's system role to the launch role, saving only when it differs. Then, for a
	 * real class, it makes sure there is exactly one undropped enrollment with the matching class
	 * role.
	 */
	private static void reassignRoleToUser(long classId, UserDTO user, long roleId) throws ServiceProviderException {
		if (user.getSystemRoleId() != roleId) {
			ServiceFactory.beginTransaction();
			try {
				user.setSystemRoleId(roleId);
				ServiceFactory.profileService().save(user);
				ServiceFactory.commitTransaction();
			} catch (ServiceProviderException e) {
				e.printStackTrace();
				ServiceFactory.rollbackTransaction();
				throw e;
			}
		}

		// Enrollment is checked only for class ids of 0 or more; callers pass -1 for home and
		// chooser launches.
		if (classId > -1) {
			List<UserRolesInClassesDTO> uricDTOList = ServiceFactory.userRolesInClassesService()
					.findProfilesInClass(new Long[] { user.getId() }, classId, false);

			// Launch role 1 maps to class role 2, and other roles pass through unchanged.
			// Enrollment is rebuilt when there are no entries, several entries, or one entry that
			// is dropped or has another role. For example, with launch role 1, a single active
			// entry of role 2 is kept, while an entry of role 3 is replaced by role 2.
			if (uricDTOList.size() == 0
					|| uricDTOList.size() > 1
					|| (uricDTOList.size() == 1 && (uricDTOList.get(0).isDropped() || uricDTOList.get(0).getRoleId() != (roleId == 1L ? 2L
							: roleId)))) {
				ServiceFactory.beginTransaction();
				try {
					// Removing before granting clears duplicate or stale entries, so exactly one
					// fresh entry remains.
					ServiceFactory.userRolesInClassesService().removeProfileFromClass(user.getId(), classId);
					ServiceFactory.userRolesInClassesService().grantRole((roleId == 1L ? 2L : roleId), user.getId(),
							classId);
					ServiceFactory.commitTransaction();
				} catch (ServiceProviderException e) {
					ServiceFactory.rollbackTransaction();
					throw e;
				}
			}
		}
	}

	/**
	 * Get a map of classes for specified instructor
	 * 
	 * @param instructorId
	 * @return
	 * @throws ServiceProviderException
	 */
	private static Map<String, String> getClassesForInstructor(long instructorId) throws ServiceProviderException {
		// A Hashtable keeps no iteration order, so classes reach the page unsorted. It also
		// rejects null values, so a class with a null name would throw NullPointerException.
		Map<String, String> allClasses = new Hashtable<String, String>();
		// 2 is the instructor role id
		List<ClassDTO> classList = ServiceFactory.classesService().findActiveByInstructorId(instructorId, 2L);
		// Only active classes in which this user holds role 2 are listed.
		for (ClassDTO cls : classList) {
			allClasses.put(String.valueOf(cls.getCid()), cls.getName());
		}
		return allClasses;
	}

	/**
	 * Get the class mapped to a specific LTI resource
	 * 
	 * @param resourceGuid
	 * @return
	 * @throws ServiceProviderException
	 */
	private static long getMappedClass(String resourceGuid) throws ServiceProviderException {
		LTIMappingDTO ltiMapping = ServiceFactory.ltiMappingService().findByKey(resourceGuid);
		// Returns -1 when no mapping exists for the GUID.
		return ltiMapping == null ? -1 : ltiMapping.getClassId();
	}

	/**
	 * Get the assignment mapped to a specific LTI resource
	 * 
	 * @param resourceGuid
	 * @return
	 * @throws ServiceProviderException
	 */
	private static long getMappedAssignment(String resourceGuid) throws ServiceProviderException {
		LTIMappingDTO assignmentMapping = ServiceFactory.ltiMappingService().findByKey(resourceGuid);
		return assignmentMapping == null ? -1 : assignmentMapping.getAssignmentId();
	}

	private static boolean isClassHomeLaunch(String resourceGuid) throws ServiceProviderException {
		LTIMappingDTO ltiMapping = ServiceFactory.ltiMappingService().findByKey(resourceGuid);
		return ltiMapping == null ? false : ltiMapping.isClassHomeLaunch();
	}

	private static boolean isSystemHomeLaunch(String resourceGuid) throws ServiceProviderException {
		LTIMappingDTO ltiMapping = ServiceFactory.ltiMappingService().findByKey(resourceGuid);
		return ltiMapping == null ? false : ltiMapping.isSystemHomeLaunch();
	}

	/**
	 * Get the MapleTA instructor id for the specified user login.
	 * 
	 * @param userLogin
	 * @return
	 */
	private static String getInstructorId(String userLogin) {
		try {
			UserDTO user = ServiceFactory.profileService().findProfileByUid(userLogin);
			// The id is returned as a string that getContextLti parses with Long.valueOf. Lookup
			// failures are printed and give "-1".
			return user == null ? "-1" : String.valueOf(user.getId());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		return "-1";
	}

	/**
	 * Get the class id the specified user last mapped this LTI context to.
	 * 
	 * @param contextGuid
	 * @param userLogin
	 * @return
	 */
	private static String getLastClassMapping(String contextGuid, String userLogin) throws ServiceProviderException {
		LTILastClassMappingDTO lastClassMapping = ServiceFactory.ltiLastClassMappingService()
				.findByContextGuidAndUserLogin(contextGuid, userLogin);
		// Returns "-1" when this login has never chosen a class for this LTI context.
		String lastClassId = lastClassMapping == null ? "-1" : String.valueOf(lastClassMapping.getClassId());
		return lastClassId;
	}

}

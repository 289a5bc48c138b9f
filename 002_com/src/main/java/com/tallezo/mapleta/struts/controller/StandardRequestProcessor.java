package com.tallezo.mapleta.struts.controller;

import com.tallezo.mapleta.configuration.MapleTASystemConfiguration;
import com.tallezo.mapleta.gateway.ForwardRequest;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.session.auth.SecurityService;
import com.tallezo.mapleta.session.auth.SecurityServiceFactory;
import com.tallezo.mapleta.session.auth.utilities.password.IPasswordUtils;
import com.tallezo.mapleta.session.auth.utilities.password.PasswordUtilsFactory;

import gateway.ClassConf;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.TilesRequestProcessor;
import org.apache.struts.util.ModuleUtils;

/**
 * StandardRequestProcessor handles Context for each HTTP request send to the
 * server.
 */
public class StandardRequestProcessor extends TilesRequestProcessor {
	private static final Pattern[] userprofile_url = {
		Pattern.compile("/useradmin/EditMyProfile.do"),
		Pattern.compile("/useradmin/EditMyProfileSave.do"),
		Pattern.compile("/useradmin/SimpleEditMyProfile.do"),
		Pattern.compile("/useradmin/SimpleEditMyProfileSave.do"),
		Pattern.compile("/logout.do"),
	};

	protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {
		String uri = request.getRequestURI();
		String servletPath = request.getServletPath();
		if (servletPath.contains("scripts.do") || servletPath.contains("styles.do")) {
			// These resources can be accessed by all users, even anonymous users do not need
			// to have a context.
			return true;
		}
		String login = null;
		String password = null;
			
		login = request.getParameter("login");
		password = request.getParameter("password");			

		HttpSession session = request.getSession(false);
		Context context = Context.getContext(session);
		if (context != null) {
			// Check to see if a session conflict has occurred.
			// Look up the current session ID stored in the database.
			IProfileServiceProvider service = ServiceFactory.profileService();
			try {
				String oldSessionId = service.getSessionIdById(context.getUser().getId());
				// Strip everything from the first non-word character of the session ID.
				String newSessionId = session.getId().replaceAll("[^\\w].*", "");
				
				if (oldSessionId == null || (oldSessionId != null && ((oldSessionId.length() < newSessionId.length()) || !newSessionId.equals(oldSessionId.substring(0, newSessionId.length()))))) {
					// Terminate the session, set the context to null and
					// redirect to the login page.
					ActiveSessions.logoutUser(session);
					doLogin(request, response, login, password);
					return false;
				} else if (!session.getId().equals(oldSessionId)) {
					Context.setContext(session, context);
				}
			} catch (ServiceProviderException e) {
				e.printStackTrace();
				doLogin(request, response, login, password);
				return false;
			}
		}
		else {
			if (uri.contains("ClassHomepage.do")) {
				// If user try to access Homepage for class and if context is not set yet,
				// then we try perform authentication and then redirect to requested page 
				session.setAttribute("redirect.uri", uri);
				String cid = request.getParameter("cid");
				session.setAttribute("cid", cid);
			}

			// context is null then
			// if login and password are set
			if (login != null && password != null) {
				// perform login using credentials
				ForwardRequest.doLogin(request, response, login, password);
				return false;
			}

			// if we allow anonymous homepage , then create anonymous user for current
			// session
			if (!MapleTASystemConfiguration.isALLOW_ANONYMOUS_HOMEPAGE()) {
				ForwardRequest.doLogin(request, response);	
				return false;
			}
			
			// create context for the anonymous user
			context = createAnonymousContext(request, response);
			if (context == null) {
				ForwardRequest.doError(request, response);
				return false;
			}
		}
				

		// obtain module name
		String module = ModuleUtils.getInstance().getModuleName(request, request.getSession().getServletContext());
		if (module.startsWith("/")) {
			module = module.substring(1);
		}

		String prev_module = context.getModule();
		if ((prev_module != null) && (prev_module.intern() != module.intern())) {
			if ((module.equals("useradmin")) || (module.equals("classadmin"))) {
				context.setCid(-1);
			}
		}
		context.setModule(module);
		
		long cid = getCid(request, context);
		if (context.isAuthorized(cid)) {
			return true;
		}
		else
		{
			ForwardRequest.doError(request, response);
			return false;		
		}

	} // end processRoles


	private void doLogin(HttpServletRequest request, HttpServletResponse response, String login, String password) {
		if (login != null && password != null) {
			// perform login using credentials
			ForwardRequest.doLogin(request, response, login, password);
		}
		else {
			// perform login
			ForwardRequest.doLogin(request, response);
		}
	}

	/**
	 * Create an anonymous user for the current session and return the new
	 * context.
	 * 
	 * @param request
	 * @param response
	 * @return context The context for the new user.
	 */
	private Context createAnonymousContext(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		SecurityService securityServiceProvider = SecurityServiceFactory.service();
		
		UserDTO user = null;
		try {
			user = securityServiceProvider.authenticate(request);
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}
		
		if (user == null) {
			user = createAnonymousUser(request, response);
			if (user == null) {
				return null;
			}
		}
		// stored as a login stores it, so that the session check in processRoles keeps this user
		user.setSessionId(session.getId());
		try {
			ServiceFactory.profileService().updateProfile(user);
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}

		Context context = new Context(user, request);
		session.setAttribute("context", context);
		return context;
	}

	/**
	 * Create a new anonymous user and store it in the database.
	 * 
	 * @param request
	 * @param response
	 * @return UserDTO The user DTO for the new user, or null if it could not be stored.
	 */
	private UserDTO createAnonymousUser(HttpServletRequest request, HttpServletResponse response) {
		UserDTO userDTO = new UserDTO();
		userDTO.setUid(UUID.randomUUID().toString());
		userDTO.setStudentID(userDTO.getUid());
		userDTO.setGivenName("Anonymous");
		userDTO.setSn("User");
		userDTO.setCn("Anonymous User");
		userDTO.setEmail(userDTO.getUid() + "@anonymous.com");
		userDTO.setSystemRoleId(MapleTASystemConfiguration.getANONYMOUS_ROLE());
		userDTO.setValidated(true);
		userDTO.setLastLogin(new Date());

		IProfileServiceProvider profileServiceProvider = ServiceFactory.profileService();
		try {
			profileServiceProvider.createProfile(userDTO);
		} catch (ServiceProviderException e) {
			e.printStackTrace();
			return null;
		}
		setLoginTokenCookies(userDTO, response);
		return userDTO;
	}

	/**
	 * Create cookies that store the uid and a login token for the
	 * current user.
	 * 
	 * @param user
	 * @param response
	 */
	public static void setLoginTokenCookies(UserDTO user, HttpServletResponse response) {
		setCookie("uid", user.getUid(), 7, response);
		
		IPasswordUtils passwordUtils  = PasswordUtilsFactory.password();
		String token = passwordUtils.encryptToken(user.getId(), user.getCreated(), user.getUserPassword());
		setCookie("token", token, 7, response);
	}
	
	/**
	 * Create a cookie with the given name, value and expiry
	 * @param name
	 * @param value
	 * @param expiryDays
	 * @param response
	 */
	private static void setCookie(String name, String value, int expiryDays, HttpServletResponse response) {
		int expiryTime = 60 * 60 * 24 * expiryDays;

        String cookiePath = "/";
        Cookie cookie = new Cookie(name, value);
        cookie.setSecure(false);
        cookie.setMaxAge(expiryTime);
        cookie.setPath(cookiePath);

        response.addCookie(cookie);
	}

	private long getCid(HttpServletRequest request, Context context) {
		long cid;
		if (request.getParameter("cid") != null && request.getParameter("cid").trim().length() != 0) {
			try {
				cid = Integer.parseInt(request.getParameter("cid"));
			} catch (NumberFormatException ex) {
				cid = -1;
			}
		} else {
			cid = context.getCid();
		}
		String path = request.getServletPath();
		if (path.contains("/Homepage.do")) {
			cid = -1;
		}
		
		return cid;
	}

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		HttpSession session = SessionManager.getSession(request, response, false);
		if (session != null && Context.getContext(session) != null && Context.getContext(session).getCid() >0 && request.getHeader("referer") == null && request.getRequestURI().equals(request.getContextPath()+"/Homepage.do") ) {
			// Request to the system Homepage without a referer while a class is selected:
			// forward to the class homepage instead
			request.getRequestDispatcher("modules/ClassHomepage.do" + "?cid=" +String.valueOf(Context.getContext(session).getCid())).forward(request, response);  
			return;
		}
		cleanUpSession(request);
		if (((SessionManager.isBBRequest(request)) || (SessionManager.isVistaRequest(request)))
				&& request.getAttribute("error.msg") != null) {
			// user log in to the MTA from Blackboard tool or from Vista
			// but an error occurred

			request.setAttribute("errorMessage", request.getAttribute("error.msg"));
			request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
		} else {					
			// check for deleted class : if a class is deleted by another user when current user is in this class, we should just get him out
			Context context = null;
			if (session != null && (context=Context.getContext(session)) != null) {
				long cid = getCid(request, context);
				String modulesPath = (String) request.getAttribute("TA.resource");
				if ( cid > 0 )
				{
					ClassConf classConf=SystemConf.getClassConf(cid);
					if ( classConf == null )
					{
						// probably this class is deleted, 
						if (modulesPath != null && modulesPath.contains("test.Test") || "true".equals(request.getParameter("inAssignment"))) {
							request.setAttribute("errorMessage", "Maple T.A. class you are working with, has been deleted by another user. Please close this window, return to System Homepage and start from there.");
							request.setAttribute("errorScript", "window.close()");
							request.setAttribute("errorLabel", "Close this window.");
							request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
							return;
						}

						request.setAttribute("errorMessage", "Maple T.A. class you are working with, has been deleted by another user. Please return to System Homepage and start from there.");
						request.setAttribute("errorLink", GatewayService.getServerURL()+"Homepage.do");
						request.setAttribute("errorLabel", "Return to System Homepage.");
						request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
						return;
					}
				}
				
				String path = request.getServletPath();
				boolean doEdit_Profile = false;
				if (!context.getUser().isValidated()) {
					doEdit_Profile = true;
					for(Pattern uri_pattern : StandardRequestProcessor.userprofile_url) {
						Matcher uri_match = uri_pattern.matcher(path);
						if (uri_match.find()) {
							doEdit_Profile = false;
							break;
						}
					}
				}
				
				if (doEdit_Profile) {
					// user profile is not valid, redirect to "Edit My Profile"
					Redirect redirect = new Redirect();
					redirect.setLocation(GatewayService.getServerURL() + "useradmin/EditMyProfile.do");
					redirect.setValue("id", Long.toString(context.getUser().getId()));
					redirect.setValue("mode", "edit");
					request.getSession().setAttribute("redirectURI", "systemHome");
					try {
						long classId;
						if (request.getParameter("cid") != null && request.getParameter("cid").trim().length() != 0) {
							classId = Long.parseLong(request.getParameter("cid"));
						} else {
							classId = context.getCid();
						}
						
						if (classId != -1) {
							request.getSession().setAttribute("clsId", classId);
						}
					} catch (Exception e) {
						//Ignore
					}
					redirect.doForward(request, response);

				} else {
					super.process(request, response);
				}
			} else {
				super.process(request, response);
			}
		}
	}

	/**
	 * A legacy handler request ("TA.resource") arrives with its multipart body already read by
	 * ForwardRequest, so it is not wrapped: Struts' wrapper lacks the servlet 3 request methods,
	 * and a forward made with it fails.
	 */
	@Override
	protected HttpServletRequest processMultipart(HttpServletRequest request) {
		if (request.getAttribute("TA.resource") != null) {
			return request;
		}
		return super.processMultipart(request);
	}

	private void cleanUpSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		String path = request.getServletPath();
		if( path.contains("styles.do") || path.contains("scripts.do") ){
			// do nothing
		} else {
			if(!( path.contains("qbeditor")  || path.contains("modules") || path.contains("DisplayQuestion") )|| path.contains("ClassHomepage") ){
				session.removeAttribute("question.pager");
			}
			if(request.getHeader("Referer")!=null && (!path.contains("gradebook") && !path.contains("DisplayQuestion"))){
				session.removeAttribute("snapshot");
				session.removeAttribute("gradesTable");
				session.removeAttribute("snapshot_edit");
				session.removeAttribute("questionTable");
			}
		}
	}

}

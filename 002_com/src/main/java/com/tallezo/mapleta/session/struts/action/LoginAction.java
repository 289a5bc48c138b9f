/*
 * Handles a posted login form. It first resets any existing session while keeping the stored
 * redirect target, class id and locales, then authenticates the trimmed credentials through the
 * SecurityService. A successful login is then checked against the conversion state, the
 * active-user cap and any existing session of the same user. An admitted login stores the session
 * id and last-login date in the profile and puts the Context into the session. It then leaves
 * through the legacy resource handler, the saved redirect, or the home or converter forward, in
 * that order of precedence.
 */
package com.tallezo.mapleta.session.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.configuration.MapleTASystemConfiguration;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.roleprivileges.RolePrivileges;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.auth.AccountDeletedException;
import com.tallezo.mapleta.session.auth.AccountDisabledException;
import com.tallezo.mapleta.session.auth.DirectoryServicesException;
import com.tallezo.mapleta.session.auth.DirectoryServicesUnavailableException;
import com.tallezo.mapleta.session.auth.InvalidCredentialsException;
import com.tallezo.mapleta.session.auth.LDAPRegisterDisabledException;
import com.tallezo.mapleta.session.auth.SecurityService;
import com.tallezo.mapleta.session.auth.SecurityServiceFactory;
import com.tallezo.mapleta.session.struts.actionform.LoginActionForm;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action used to authenticate user credentials stored in LoginActionForm. 
 * Method execute() implements a series of steps of user's validation, checks
 * for validity supplied login and password, user authorization, 
 * update of user's profile and last login date
 *
 */
public class LoginAction extends Action {

	private static Log log = LogFactory.getLog(LoginAction.class);
	
    /**
     * Authenticates the user, updates the user's profile and 
     * logs him into the system (sets session attribute - context)
     * 
     * @return ActionForward instance that represents the home page or the input page
     *         with errors. 
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
    	// This is the default result: a blank login or password skips authentication and returns
    	// the input page without error messages.
    	ActionForward actionForward= mapping.getInputForward(); 
       
       String redirect_uri = null;
       String cid = null;
       boolean  convertedToDb=SystemConf.isConvertedToDb();
       Context context = null;
       // Passing false avoids creating a session just to read it; with no session, redirect_uri
       // and cid stay null and no reset happens.
       HttpSession session = request.getSession(false);            
       LoginActionForm userBean = (LoginActionForm) form;
       
        if (session != null) {
        	 // save value of redirect.uri       
            redirect_uri = (String)session.getAttribute("redirect.uri");
            // save value of cid;
            cid = (String)session.getAttribute("cid");            
            // The locales are read before logoutUser cleans up the session, so they can be copied
            // onto the replacement session below.
            Locale mtaLocale = (Locale)session.getAttribute("MTA_LOCALE");
            Locale strutsLocale = (Locale)session.getAttribute("org.apache.struts.action.LOCALE");
            // clean up session
            ActiveSessions.logoutUser(session);
            // create new session if old one was invalidated
            session = request.getSession();
            
            session.setAttribute("MTA_LOCALE", mtaLocale);
            session.setAttribute("org.apache.struts.action.LOCALE", strutsLocale);
                        
            // restore original value of redirect.uri value
            if ( (redirect_uri==null || redirect_uri.length()==0) &&
                  userBean.getReferrer()!=null &&
                  userBean.getReferrer().contains(GatewayService.getContextName()) &&
                  userBean.getReferrer().indexOf("login")==-1 &&
                  isLocalReferrer(userBean.getReferrer(), request) ) {
                	                
                	// The referrer becomes the redirect target only when none was stored and it
                	// contains the context name, is not a login page and passes isLocalReferrer.
                	// For example, a referrer on another host is rejected.
                	redirect_uri=userBean.getReferrer();
                     
            }
            
            // restore original value of <cid>
            if (redirect_uri != null && cid != null) {
                // Both values are written back only when both are present. If cid is null,
                // redirect_uri is still used locally below, but neither value is kept in the
                // session.
                session.setAttribute("redirect.uri", redirect_uri);
                session.setAttribute("cid", cid);
            }
        }
        // A confirmation prompt from an earlier post is cleared here; it is set again only when
        // the user already has an active session and did not ask to end it.
        userBean.setShowConfirmation(false);

        // Extract attributes we will need
        String login = userBean.getLogin().trim();
        // getLogin and getPassword are dereferenced directly, so the form must supply non-null
        // values.
        String password = userBean.getPassword().trim();

        if (login.length() != 0 && password.length() != 0) 
        {
            // Creates a session if none existed before this request.
            session = request.getSession();
            // Use factory to retrieve an instance of a SecurityService
            SecurityService securityServiceProvider = SecurityServiceFactory.service();
  
            if (securityServiceProvider == null) {
                session.setAttribute("error.msg", MessageUtils.getMessage("LoginAction.Msg.ErrorDuringLoginPhase"));
                actionForward = mapping.findForward("errorhandler");
                return actionForward;
            }
            
            IProfileServiceProvider profileServiceProvider = ServiceFactory.profileService();

            
            // Authenticate the credentials using the retrieved SecurityService
            UserDTO user = null;
            
            // Every failure is added under the "badLogin" property, and a non-empty collection
            // marks the attempt as failed. Invalid credentials, a disabled account and a deleted
            // account all produce the same message. The final catch maps any other exception to an
            // internal error.
            ActionMessages errors = new ActionMessages();
           
            try {
                user = securityServiceProvider.authenticate(login, password);
            } catch (InvalidCredentialsException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.badLogin"));
            } catch (AccountDisabledException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.badLogin"));
            } catch (AccountDeletedException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.badLogin"));
            } catch (DirectoryServicesUnavailableException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.directoryServicesUnavailable"));
            } catch (DirectoryServicesException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.directoryServicesException"));
            } catch (LDAPRegisterDisabledException ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.ldapregisterdisabledexception"));
            } catch (Exception ex) {
                errors.add("badLogin", new ActionMessage("LoginActionForm.internalError"));
            }
            if (errors.size() == 0) 
            {
               //check number of users and existence of user with current login 
            	// Set up session info
                
            	context = new Context(user, request);
                
                // if system is in convert mode to DB, then we don't allow login other than administrator
                RolePrivilegesDTO role = context.getCurrentRole();
                // The checks are ordered, so each runs only if the previous ones passed. Before
                // conversion, only the administrator role may log in. After that comes the user
                // cap: with MAX_USERS at 50 and 50 active sessions, the login is refused as busy.
                if ( !convertedToDb && !RolePrivileges.getAdministrator().equals(role) )
                {
                	errors.add("badLogin", 
				               new ActionMessage("LoginActionForm.systemIsUnAvailable"));
                }
                else if (ActiveSessions.getUserCount()>=MapleTASystemConfiguration.getMAX_USERS())
				        {
				        	errors.add("badLogin", 
				                       new ActionMessage("LoginActionForm.systemBusy.error"));
				        }
				        else if (ActiveSessions.isActive(user.getId()))
				        {
				        	// With the terminate flag set, the old session is logged out and this
				        	// login goes on. Otherwise showConfirmation makes the form ask first,
				        	// and the input page is returned without errors.
				        	if (userBean.isTerminateOldSession())
				        	{
				        		ActiveSessions.logoutUser(context);
				        	}
				        	else
				        	{
				        		userBean.setShowConfirmation(true);
				        	}
				        }
            }			    
            // Login completes only when no error was recorded and no confirmation is pending.
            if (errors.size() == 0 && !userBean.isShowConfirmation()) 
            {
                // update time of last login 
                user.setLastLogin(new Date());
                // processRoles in StandardRequestProcessor compares this stored id with the
                // current session id and logs the user out on a mismatch. That is what makes a
                // newer login end an older session.
                user.setSessionId(session.getId());
				profileServiceProvider.updateProfile(user);

				// The presence of this attribute is what later requests treat as a logged-in user.
				session.setAttribute("context", context);
				
				// This attribute was saved by a failed attempt below. On success it moves to the
				// request and the saved query is replayed through the forward handler.
				if (session.getAttribute("TA.resource") != null) {
					// user login after he tried access to the T.A. resource
					request.setAttribute("TA.resource", session.getAttribute("TA.resource"));
					session.removeAttribute("TA.resource");

					String query = session.getAttribute("query") != null ? (String) session
							.getAttribute("query") : "";
					
					session.removeAttribute("query");
					
					// When no query was saved, the path ends in a bare "?".
					ActionForward fwd = new ActionForward("/modules/ForwardHandlerAction.do?"
									+ query);
					fwd.setName("modules/ForwardHandlerAction");
					return fwd;
				}
				
				// The cid is appended unless the target already contains "cid" anywhere. For
				// example, "/ctx/ClassHomepage.do" with cid "12" becomes
				// "/ctx/ClassHomepage.do?cid=12".
				if (redirect_uri != null) {
                	// remove cid from session to make it in the proper state
                	session.removeAttribute("redirect.uri");
                	session.removeAttribute("cid");
                	Redirect redirect = new Redirect();
                	if ((cid != null) && (redirect_uri.indexOf("cid") == -1)) {
                		redirect.setLocation(redirect_uri + "?cid=" + cid);
                	} else {
                		redirect.setLocation(redirect_uri);
                	}
                	redirect.setTarget("_top");
                	// The response is written by the redirect itself, so null is returned and
                	// Struts does not forward again.
                	redirect.doForward(request, response);
                	return null;
                }
                
                // If the system has not been converted to the database, the administrator is sent
                // to the converter instead of the home page.
                if (convertedToDb)
                {
                	actionForward = mapping.findForward("systemHome"); 
                }
                else
                	actionForward = mapping.findForward("systemConverter"); 
                

                if(log.isInfoEnabled())
                	log.info("Login successful for user: "+login+" from "+request.getLocalAddr());

            } else {
            	// This keeps the legacy resource and its query across the failed attempt, so a
            	// later successful login can resume it.
            	if (request.getAttribute("TA.resource") != null) {
            		session.setAttribute("TA.resource", request.getAttribute("TA.resource"));
					session.setAttribute("query", request.getAttribute("query"));
				}
				
                // This also runs when only a confirmation is pending; the collection is then
                // empty.
                saveErrors(request, errors);
				
                if(log.isInfoEnabled())
                	log.info("Invalid login request for user: "+login);
            }
        }
        
        return actionForward;
    }

    /**
     * Returns true if the referrer is a relative location or an http(s) location
     * on the host that received this request.
     */
    private static boolean isLocalReferrer(String referrer, HttpServletRequest request) {
        try {
            URI uri = new URI(referrer);
            if (uri.isOpaque()) {
                return false;
            }
            String scheme = uri.getScheme();
            if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            String host = uri.getHost();
            if (host == null) {
                return scheme == null && uri.getRawAuthority() == null;
            }
            return host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}

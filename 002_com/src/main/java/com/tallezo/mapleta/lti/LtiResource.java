/*
 * Answers LTI posts: a launch is checked by LtiLaunchVerifier against keys from DBKeyService, then
 * its user is found or created, the old session is ended, and the browser is sent on; a
 * registration is built and checked through ToolProfile, sent as a ToolProxy, and its GUID and
 * secret are stored. Both paths use the request and response that Jersey injects. Writes run in
 * one ServiceFactory transaction, which is rolled back on a ServiceProviderException. The session
 * gets its Context only after the commit succeeds.
 */
package com.tallezo.mapleta.lti;

import com.tallezo.mapleta.lti.key.DBKeyService;
import com.tallezo.mapleta.lti.launch.LtiLaunch;
import com.tallezo.mapleta.lti.launch.LtiLaunchVerifier;
import com.tallezo.mapleta.lti.launch.LtiUser;
import com.tallezo.mapleta.lti.launch.LtiVerificationResult;
import com.tallezo.mapleta.lti.v2.ToolProfile;
import com.tallezo.mapleta.lti.v2.ToolProxy;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LTI endpoints, served by Jersey under the "lti/" path LTI2Config.getBaseUrl() gives: a
 * basic launch posted to lti/ logs the LMS user in and goes on to the launch mapping screen; an
 * LTI 2 registration (lti_message_type ToolProxyRegistrationRequest, posted to lti/ or
 * lti/register) creates a tool proxy at the consumer and keeps its GUID and secret as a consumer
 * key. Failures end as LtiException, which LtiExceptionMapper answers with 400.
 */
@Path("/")
public class LtiResource {

  /**
   * The lti_message_type value that marks a registration: launch() hands such posts to register(),
   * and register() refuses any other value.
   */
  private static final String REGISTRATION_REQUEST = "ToolProxyRegistrationRequest";

  private final Log logger = LogFactory.getLog(LtiResource.class);

  /**
   * Jersey injects the request and response for each call; the verifier gets both because it may
   * forward the request itself.
   */
  @javax.ws.rs.core.Context
  private HttpServletRequest request;

  @javax.ws.rs.core.Context
  private HttpServletResponse response;

  @POST
  public Response launch () throws LtiException {

    // A registration posted to lti/ is handled just as one posted to lti/register, so a consumer
    // may use either URL.
    if (REGISTRATION_REQUEST.equals(request.getParameter("lti_message_type"))) {
      return register();
    }

    LtiLaunchVerifier verifier = new LtiLaunchVerifier(new DBKeyService());
    LtiVerificationResult result = verifier.verify(request, response);

    // The verifier has already forwarded an unknown key to the error page.
    if (result == null) {
      return null;
    }

    if (!result.getSuccess()) {
      // The verifier's message becomes the exception message; the CAUTION type marks the failure
      // as the launch's fault.
      throw new LtiException(result.getMessage(), LtiException.EXCEPTION_TYPE.CAUTION);
    }

    LtiLaunch launch = result.getLtiLaunch();
    // The user is resolved before the session is touched, so a failure here leaves any existing
    // session and login as they were.
    UserDTO user = findOrCreateUser(launch.getUser());

    // A launch starts a new session, as a login does.
    HttpSession session = request.getSession(false);
    if (session != null) {
      // getSession(false) finds an old session without creating one, and only an existing one is
      // logged out.
      ActiveSessions.logoutUser(session);
    }
    session = request.getSession();

    Context context = new Context(user, request);
    context.setLtiLaunch(launch);

    IProfileServiceProvider profileService = ServiceFactory.profileService();
    // The last login, the session id and the launch are saved together; either all are committed
    // or none are.
    ServiceFactory.beginTransaction();
    try {
      user.setLastLogin(new Date());
      user.setSessionId(session.getId());
      profileService.updateProfile(user);
      launch.save();
      ServiceFactory.commitTransaction();
    }
    catch (ServiceProviderException spe) {
      // Rolled back so that neither the profile update nor the launch is kept half done.
      ServiceFactory.rollbackTransaction();
      throw new LtiException(spe);
    }

    // The context is attached only after the commit, so a failed save leaves the session without
    // the launch.
    Context.setContext(session, context);

    logger.info("LTI launch of " + user.getUid() + " from consumer key " + launch.getConsumerKey());

    return Response.seeOther(URI.create(request.getRequestURL().toString())
        .resolve(request.getContextPath() + "/classadmin/ltimapping.do")).build();

  }

  @POST
  @Path("register")
  public Response register () throws LtiException {

    // Only direct posts to lti/register reach this check with another message type.
    if (!REGISTRATION_REQUEST.equals(request.getParameter("lti_message_type"))) {
      throw new LtiException("Not a tool proxy registration request", LtiException.EXCEPTION_TYPE.CAUTION);
    }

    ToolProfile toolProfile = new ToolProfile(request);
    String guid;
    String secret;

    try {
      // The profile is built and verified before anything is sent to the consumer.
      toolProfile.build();
      toolProfile.verify();

      ToolProxy toolProxy = new ToolProxy(toolProfile);
      guid = toolProxy.create();
      secret = toolProxy.getToolProxy().getSecurityContract().getShared_secret();
    }
    catch (LtiException le) {
      // An LtiException keeps its own type; any other failure is wrapped as CRITICAL with its
      // message.
      throw le;
    }
    catch (Exception e) {
      throw new LtiException("Tool proxy registration failed: " + e.getMessage(), e, LtiException.EXCEPTION_TYPE.CRITICAL);
    }

    // create() gives null when the consumer does not accept the proxy, and then no key is stored.
    if (guid == null) {
      throw new LtiException("The tool consumer did not accept the tool proxy");
    }

    ServiceFactory.beginTransaction();
    try {
      // The GUID becomes the consumer key, paired with the secret sent in the proxy's security
      // contract and the consumer's profile URL.
      ServiceFactory.ltiKeySecretService().save(new LTIKeySecretDTO(guid, secret, toolProfile.getProfileUrl(), null));
      ServiceFactory.commitTransaction();
    }
    catch (ServiceProviderException spe) {
      ServiceFactory.rollbackTransaction();
      throw new LtiException(spe);
    }

    logger.info("LTI 2 registration from " + toolProfile.getProfileUrl() + " stored consumer key " + guid);

    String returnUrl = toolProfile.getLaunchPresentationReturnUrl();
    if (returnUrl == null || returnUrl.length() == 0) {
      // Without a return URL, the GUID comes back as a plain text body.
      return Response.ok("tool_proxy_guid=" + guid, MediaType.TEXT_PLAIN_TYPE).build();
    }

    try {
      return Response.seeOther(URI.create(returnUrl + (returnUrl.indexOf('?') < 0 ? "?" : "&")
          + "status=success&tool_proxy_guid=" + URLEncoder.encode(guid, "UTF-8"))).build();
    }
    catch (Exception e) {
      // URI.create throws on a malformed return URL, and that failure is blamed on the request.
      throw new LtiException("Bad launch_presentation_return_url: " + returnUrl, e, LtiException.EXCEPTION_TYPE.CAUTION);
    }

  }

  /**
   * LtiUser has already looked the user up (through the field mappings or its generated login);
   * a user not found is created with the launch's data.
   */
  private UserDTO findOrCreateUser (LtiUser ltiUser) throws LtiException {

    try {
      UserDTO user = ServiceFactory.profileService().findProfileByUid(ltiUser.getUserLogin());
      if (user == null) {
        // The new user is read back by its uid, so the returned DTO is the stored profile and not
        // the object that was built.
        UserDTO created = ltiUser.createNewUser(request);
        user = ServiceFactory.profileService().findProfileByUid(created.getUid());
      }
      if (user == null) {
        // Reached when neither lookup finds the user, even after creation.
        throw new LtiException("The user " + ltiUser.getUserLogin() + " could not be created");
      }
      return user;
    }
    catch (ServiceProviderException spe) {
      throw new LtiException(spe);
    }

  }

}

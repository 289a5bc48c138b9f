/*
 * Builds launch data from a servlet request and lets callers persist or remove the grade-return
 * record and expose identifiers as JSON. Provider mode copies the incoming LTI parameters.
 * Consumer mode fills fixed LTI 1.0 values plus the tool's URL and credentials that
 * LtiLaunchSigner signs with. save and delete share one guard, so a launch that lacks a class, an
 * assignment, an outcome URL or a sourced id is neither written nor deleted.
 */
package com.tallezo.mapleta.lti.launch;

import com.google.gson.Gson;
import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;
import com.tallezo.mapleta.session.Context;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Launch data read from an incoming provider request, or, for a request marked ToolRole
 * ToolRoleConsumer, the outgoing launch of an external tool. Resource link, context and consumer
 * key of an incoming launch come from LtiUser rather than from raw parameters.
 */
public class LtiLaunch implements Serializable {

  private static final long serialVersionUID = -5785552765759664152L;
 
  /**
   * Built first in both modes. The provider path reads resource link, course and consumer key from
   * it, and save and delete read class, assignment and login from it.
   */
  private LtiUser user;
  private String version;
  private String messageType;
  private String resourceLinkId;
  private String contextId;
  private String contextTitle;
  private String launchPresentationReturnUrl;
  private String launchPresentationDocumentTarget;
  private String launchPresentationHeight;
  private String launchPresentationWidth;
  private String launchPresentationLocale;
  private String toolConsumerInstanceGuid;
  private String consumerKey;
  private String sourcedId;
  private String resultUrl;

  /**
   * launchUrl through enabledCapability are set only in consumer mode and stay null for provider
   * launches.
   */
  private String launchUrl;
  private String sharedSecret;
  private String customParameter;
  private String enabledCapability;

  public LtiLaunch(HttpServletRequest req) throws LtiException {
    // Any other attribute value, including none, selects provider mode; calling equals on the
    // literal keeps an absent attribute from causing a NullPointerException.
    if ("ToolRoleConsumer".equals(req.getAttribute("ToolRole"))) {
      constructInstanceForConsumer(req);
    } else {
      constructInstanceForProvider(req);
    }
  }

  /**
   * The tool and its key, secret, custom parameters and enabled capabilities come from the request
   * parameters launchUrl, consumerKey, sharedSecret, customParameter and enabledCapability; the
   * user and the class from the logged-in Context.
   */
  private void constructInstanceForConsumer (HttpServletRequest req) throws LtiException {

    user = new LtiUser(req);

    // Fixed values mean outgoing launches are always LTI 1.0 basic launches opened in a window.
    // LtiParameterFilter picks its table from this version string, so "LTI-1p0" selects
    // Filter4Version1.
    version = "LTI-1p0";

    messageType = "basic-lti-launch-request";

    launchPresentationDocumentTarget = "window";

    // Locale.toString form, e.g. a session locale for English in the US becomes "en_US".
    launchPresentationLocale = Context.getContext(req).getLocale().toString();

    // Resolving against the current request URL keeps the return URL absolute: a request on some
    // host under context path /app with cid 12 resolves to the same scheme and host with path
    // /app/modules/ClassHomepage.do?cid=12.
    launchPresentationReturnUrl = URI.create(req.getRequestURL().toString())
        .resolve(req.getContextPath() + "/modules/ClassHomepage.do?cid=" + Context.getContext(req).getCid()).toString();

    launchUrl = req.getParameter("launchUrl");

    consumerKey = req.getParameter("consumerKey");

    sharedSecret = req.getParameter("sharedSecret");

    customParameter = req.getParameter("customParameter");

    enabledCapability = req.getParameter("enabledCapability");

  }
  
  private void constructInstanceForProvider (HttpServletRequest req) throws LtiException {

    user = new LtiUser(req);

    // Copied as sent, so this is null when the consumer omits lti_version.
    version = req.getParameter("lti_version");

    messageType = req.getParameter("lti_message_type");

    resourceLinkId = user.getResourceLinkId();

    // Context Identification
    contextId = user.getCourseId();

    contextTitle = req.getParameter("context_title");

    launchPresentationReturnUrl = req.getParameter("launch_presentation_return_url");

    toolConsumerInstanceGuid = req.getParameter("tool_consumer_instance_guid");

    consumerKey = user.getConsumerKey();

    // save and delete need both sourcedId and resultUrl, but isPushbackOutcomeAcceptable checks
    // only resultUrl.
    sourcedId = req.getParameter("lis_result_sourcedid");

    resultUrl = req.getParameter("lis_outcome_service_url");

  }

  /**
   * Stores the launch so an outcome can be sent back later. It returns silently when the user's
   * class or assignment id is "-1" or either outcome field is null, so for consumer-mode launches,
   * where resultUrl is never set, it always returns early.
   */
  public void save () throws ServiceProviderException {
    
    if (user.getClassId().equals("-1") || user.getAssignmentId().equals("-1") || this.resultUrl == null || this.sourcedId == null) {
      return;
    }
    
    // Arguments are positional, so keep this order in step with delete below and with the
    // LTILaunchDTO constructor.
    LTILaunchDTO ltiLaunchDTO = new LTILaunchDTO(this.consumerKey, 
                                                 this.contextId, 
                                                 this.resourceLinkId,
                                                 user.getUserLogin(), 
                                                 user.getClassId(), 
                                                 user.getAssignmentId(),
                                                 this.sourcedId,
                                                 this.resultUrl);
    
    ServiceFactory.ltiLaunchService().save(ltiLaunchDTO);
    
  }

  /**
   * Mirrors save with the same guard and builds the same DTO for the delete call.
   */
  public void delete () throws ServiceProviderException {
    
    if (user.getClassId().equals("-1") || user.getAssignmentId().equals("-1") || this.resultUrl == null || this.sourcedId == null) {
      return;
    }
    
    LTILaunchDTO ltiLaunchDTO = new LTILaunchDTO(this.consumerKey, 
                                                 this.contextId, 
                                                 this.resourceLinkId,
                                                 user.getUserLogin(), 
                                                 user.getClassId(), 
                                                 user.getAssignmentId(),
                                                 this.sourcedId,
                                                 this.resultUrl);
    
    ServiceFactory.ltiLaunchService().delete(ltiLaunchDTO);
    
  }
  
  /**
   * Serializes only the consumer key, context id and resource link id into a JSON object keyed by
   * their LTI parameter names.
   */
  public String getExternalData () {

    HashMap<String, String> parameters = new HashMap<String, String>();
    parameters.put("oauth_consumer_key", consumerKey);
    parameters.put("context_id", contextId);
    parameters.put("resource_link_id", resourceLinkId);

    Gson gson = new Gson();
    return gson.toJson(parameters);

  }
  
  /**
   * True whenever an outcome service URL was supplied, even if sourcedId, which save also
   * requires, is missing.
   */
  public boolean isPushbackOutcomeAcceptable () {
    
    if (this.resultUrl != null) {
      
      return true;
      
    }
    
    return false;
    
  }

  public LtiUser getUser() {
    return user;
  }
  
  // Getters

  public String getVersion () {
    return version;
  }

  public String getMessageType () {
    return messageType;
  }

  public String getResourceLinkId () {
    return resourceLinkId;
  }

  public String getContextId () {
    return contextId;
  }

  public String getLaunchPresentationReturnUrl () {
    return launchPresentationReturnUrl;
  }

  public String getToolConsumerInstanceGuid () {
    return toolConsumerInstanceGuid;
  }

  /**
   * Resource and context GUIDs are read from LtiUser rather than stored here.
   */
  public String getResourceGuid () {
    return user.getResourceGuid();
  }

  public String getContextGuid () {
    return user.getContextGuid();
  }
  
  public String getLaunchPresentationDocumentTarget() {
    return launchPresentationDocumentTarget;
  }

  public String getLaunchPresentationHeight() {
    return launchPresentationHeight;
  }

  public String getLaunchPresentationWidth() {
    return launchPresentationWidth;
  }

  public String getLaunchPresentationLocale() {
    return launchPresentationLocale;
  }

  public String getConsumerKey() {
    return this.consumerKey;
  }

  public String getLaunchUrl() {
    return launchUrl;
  }

  public String getSharedSecret () {
    return sharedSecret;
  }

  public String getCustomParameter() {
    return customParameter;
  }

  public String getEnabledCapability() {
    return enabledCapability;
  }

  public String getContextTitle () {
    return contextTitle;
  }

}

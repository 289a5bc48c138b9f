/*
 * Builds and signs the form parameters for launching an external tool from the consumer side. It
 * reads an LtiLaunch from the request and fills standard LTI context, person, role and resource
 * fields. It then adds custom_ parameters from newline-separated name=value lines, drops person
 * fields whose capabilities are not enabled, and signs the map with OAuth for a POST to the tool
 * URL. launch_url is put into the returned map after signing, so it is not part of the signed set.
 */
package com.tallezo.mapleta.lti.launch;

import com.google.common.base.Joiner;
import com.tallezo.mapleta.lti.LtiException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class LtiLaunchSigner {

  /**
   * Replaced with a new LtiOauthSigner on each sign call.
   */
  private ILtiSigner signer;

  public Map<String, String> sign (HttpServletRequest request) throws LtiException {
    Map<String, String> parameters = new HashMap<String, String>();
    signer = new LtiOauthSigner();

    // Consumer-mode values appear only when the request attribute ToolRole is ToolRoleConsumer;
    // otherwise the launch URL, credentials and custom lines come back null.
    LtiLaunch launch = new LtiLaunch (request);
    
    parameters.put ("context_id", launch.getUser().getClassUid());
    parameters.put ("context_label", launch.getUser().getClassLabel());
    parameters.put ("context_title", launch.getUser().getClassTitle());
    parameters.put ("launch_presentation_document_target", launch.getLaunchPresentationDocumentTarget());
    parameters.put ("launch_presentation_locale", launch.getLaunchPresentationLocale());
    parameters.put ("launch_presentation_return_url", launch.getLaunchPresentationReturnUrl());
    parameters.put ("lis_person_contact_email_primary", launch.getUser().getEmail());
    parameters.put ("lis_person_name_family", launch.getUser().getLastName());
    parameters.put ("lis_person_name_given", launch.getUser().getFirstName());
    parameters.put ("lis_person_name_full", launch.getUser().getFullName());
    parameters.put ("lti_message_type", launch.getMessageType());
    parameters.put ("lti_version", launch.getVersion());
    parameters.put ("oauth_callback", "about:blank");
    parameters.put ("resource_link_id", launch.getUser().getResourceLinkId());
    parameters.put ("resource_link_title", launch.getUser().getResourceLinkTitle());
    // Roles are joined with commas, e.g. the roles Instructor and Learner give
    // "Instructor,Learner".
    parameters.put ("roles", Joiner.on(",").join(launch.getUser().getRoles()));
    parameters.put ("tool_consumer_instance_guid", launch.getToolConsumerInstanceGuid());
    parameters.put ("user_id", launch.getUser().getId());

    if (launch.getCustomParameter() != null) {
 
      // Splitting on CR and LF skips blank lines between entries. Each line is split at every '='
      // and only the first two pieces are used, e.g. "a=b=c" stores custom_a as "b".
      StringTokenizer st = new StringTokenizer (launch.getCustomParameter(), "\n\r");

      while (st.hasMoreTokens()) {
    
        String[] p = st.nextToken().split("=");
    
        // A value that starts with $ is a substitution: $username becomes the user's login, and
        // any other $ value ends the loop, so neither that line nor any later line is added.
        if (p[1].substring(0, 1).equals("$")) {
    
          if (p[1].equals("$username")) {
        
            p[1] = launch.getUser().getUserLogin();
        
          } 
          else {
        
            break;
        
          }
    
        }
    
        parameters.put ("custom_" + p[0], p[1]);
    
      }

    }

    // One capability name per line, e.g. Result.sourcedId; names missing from the filter's table
    // have no effect.
    Set<String> enabledCapabilities = new HashSet<String>();

    if (launch.getEnabledCapability() != null) {

      StringTokenizer st = new StringTokenizer (launch.getEnabledCapability(), "\n\r"); 

      while (st.hasMoreTokens()) {

        enabledCapabilities.add(st.nextToken());

      }

    }
    
    // The filter removes each capability-controlled parameter whose capability is not in the set,
    // so an empty set strips the family, given and full names and the primary email.
    LtiParameterFilter paramFilter = new LtiParameterFilter (launch.getVersion());
    paramFilter.filter(parameters, enabledCapabilities);
    
    try {

      parameters = signer.signParameters(parameters, launch.getConsumerKey(), launch.getSharedSecret(), launch.getLaunchUrl(), "POST");

    } catch (LtiSigningException exe) {

      exe.printStackTrace();
      throw new LtiException(exe);

    }

    parameters.put("launch_url", launch.getLaunchUrl());

    return parameters;

  }
  
}

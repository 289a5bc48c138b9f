/*
 * Verifies an incoming OAuth-signed LTI launch, records the consumer's access, and returns the
 * parsed LtiLaunch. The consumer key is read from the message, its secret is resolved through the
 * given key service, and the shared validator checks signature, timestamp and nonce. A key that
 * cannot be read, a failed validation or a failed save comes back as a failed
 * LtiVerificationResult. LtiException propagates from the key service and from the LtiLaunch
 * constructor.
 */
package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.key.ILtiKeyService;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.SimpleOAuthValidator;
import net.oauth.server.OAuthServlet;

public class LtiOauthVerifier implements ILtiVerifier {

  // Shared so that nonces already seen are remembered across launches.
  private static final SimpleOAuthValidator VALIDATOR = new SimpleOAuthValidator();

  @Override
  public LtiVerificationResult verify (HttpServletRequest request, HttpServletResponse response, ILtiKeyService keyService) throws LtiException {

    // The URL for the signature base string is rebuilt from this request, so it has to match the
    // URL the consumer signed.
    OAuthMessage oam = OAuthServlet.getMessage(request, OAuthServlet.getRequestURL(request));
    
    String oauth_consumer_key = null;
    
    try {
      oauth_consumer_key = oam.getConsumerKey();
    } catch (Exception e) {
      return new LtiVerificationResult (false, LtiError.BAD_REQUEST, "Unable to find consumer key in message");
    }

    String oauth_consumer_secret =  keyService.getSecretForConsumerKey(oauth_consumer_key);
    
    // A missing secret means an unknown key: the request is forwarded to an error page and null is
    // returned, so the caller gets no result and the response has already been forwarded.
    if (oauth_consumer_secret == null) {
      
      request.setAttribute("errorMessage","The consumer key and shared secret for this tool are not set up correctly. Please contact an administrator.");
      
      try {
        request.getRequestDispatcher("/errorMessage.jsp").forward(request, response);
      } catch (ServletException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return null;
    
    }

    // Only key and secret are needed to check the signature, so the callback URL and service
    // provider stay null.
    OAuthConsumer cons = new OAuthConsumer (null, oauth_consumer_key, oauth_consumer_secret, null);

    OAuthAccessor acc = new OAuthAccessor (cons);
    
    try {
      VALIDATOR.validateMessage(oam, acc);
    } catch (Exception e) {
      return new LtiVerificationResult(false, LtiError.BAD_REQUEST, "Failed to validate: " + e.getLocalizedMessage());
    }
    
    // Records the verified key and secret with the current time as last access, and stores the
    // tool consumer URL as an empty string.
    LTIKeySecretDTO ltiKeySecretDTO = new LTIKeySecretDTO();
    ltiKeySecretDTO.setConsumerKey(oauth_consumer_key);
    ltiKeySecretDTO.setSharedSecret(oauth_consumer_secret);
    ltiKeySecretDTO.setToolConsumerUrl("");
    ltiKeySecretDTO.setLastAccessed(new Date());

    // The save runs in its own transaction. A failure rolls it back and reports a failed
    // verification even though the signature was valid, and the launch is built only after both
    // steps succeed.
    ServiceFactory.beginTransaction();

    try {
      ServiceFactory.ltiKeySecretService().save(ltiKeySecretDTO);
      ServiceFactory.commitTransaction();
    }
    catch (ServiceProviderException spe) {
      spe.printStackTrace();
      ServiceFactory.rollbackTransaction();
      return new LtiVerificationResult(false, LtiError.BAD_REQUEST, "Failed to save access record: " + spe.getLocalizedMessage());
    }

    // ***** LTI Launch section *****

    return new LtiVerificationResult(true, new LtiLaunch(request));
    
  }
  
}

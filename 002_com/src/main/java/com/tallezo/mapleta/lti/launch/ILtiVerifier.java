/*
 * Checks the signature of an incoming launch request, using the key service to find the consumer's
 * secret, and reports the outcome.
 */
package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.key.ILtiKeyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILtiVerifier {

  public LtiVerificationResult verify (HttpServletRequest request, HttpServletResponse response, ILtiKeyService keyService) throws LtiException;
  
}

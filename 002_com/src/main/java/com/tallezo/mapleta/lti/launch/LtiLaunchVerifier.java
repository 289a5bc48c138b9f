/*
 * Keeps the key service chosen by the caller and hands each verification to a fresh
 * LtiOauthVerifier, so the caller decides whether secrets come from stored records or a fixed
 * configured value.
 */
package com.tallezo.mapleta.lti.launch;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.key.ILtiKeyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LtiLaunchVerifier {

  private ILtiKeyService keyService;
  private ILtiVerifier verifier;
  
  public LtiLaunchVerifier (ILtiKeyService _keyService) {
    
      this.keyService = _keyService;
    
  }
  
  public LtiVerificationResult verify (HttpServletRequest request, HttpServletResponse response) throws LtiException  {
    
    this.verifier = new LtiOauthVerifier();
    return this.verifier.verify(request, response, this.keyService);
    
  }
  
}

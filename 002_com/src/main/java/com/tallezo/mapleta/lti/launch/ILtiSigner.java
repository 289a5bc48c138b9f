/*
 * Signs outgoing LTI launches, either as a whole HttpRequest or as a parameter map for a given
 * launch URL and HTTP method.
 */
package com.tallezo.mapleta.lti.launch;

import java.util.Map;

import org.apache.http.HttpRequest;

public interface ILtiSigner {

  public HttpRequest sign (HttpRequest httpReq, String consumer_key, String shared_secret) throws LtiSigningException;

  public Map<String, String> signParameters (Map<String, String> parameters, String consumer_key, String shared_secret, String launch_url, String method) throws LtiSigningException;
  
}

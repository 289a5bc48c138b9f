package com.tallezo.mapleta.lti.launch;

import java.util.HashMap;
import java.util.Map;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpRequest;

/**
 * OAuth 1.0 (HMAC-SHA1) signer: an outgoing HTTP request is signed in its Authorization header,
 * a parameter map gets the oauth_* parameters and its signature added, as a tool consumer sends
 * them in a launch form.
 */
public class LtiOauthSigner implements ILtiSigner {

  @Override
  public HttpRequest sign (HttpRequest httpReq, String consumer_key, String shared_secret) throws LtiSigningException {

    CommonsHttpOAuthConsumer signer = new CommonsHttpOAuthConsumer(consumer_key, shared_secret);

    try {
      signer.sign(httpReq);
    } catch (Exception e) {
      throw new LtiSigningException("Failed to sign request", e);
    }

    return httpReq;

  }

  /**
   * Parameters with a null value are left out; they are neither signed nor returned.
   */
  @Override
  public Map<String, String> signParameters (Map<String, String> parameters, String consumer_key, String shared_secret, String launch_url, String method) throws LtiSigningException {

    Map<String, String> unsigned = new HashMap<String, String>();

    for (Map.Entry<String, String> e : parameters.entrySet()) {
      if (e.getValue() != null) {
        unsigned.put(e.getKey(), e.getValue());
      }
    }

    OAuthMessage oam = new OAuthMessage(method, launch_url, unsigned.entrySet());
    OAuthConsumer cons = new OAuthConsumer("about:blank", consumer_key, shared_secret, null);
    OAuthAccessor acc = new OAuthAccessor(cons);

    Map<String, String> signed = new HashMap<String, String>();

    try {
      oam.addRequiredParameters(acc);
      for (Map.Entry<String, String> e : oam.getParameters()) {
        signed.put(e.getKey(), e.getValue());
      }
    } catch (Exception e) {
      throw new LtiSigningException("Failed to sign parameters", e);
    }

    return signed;

  }

}

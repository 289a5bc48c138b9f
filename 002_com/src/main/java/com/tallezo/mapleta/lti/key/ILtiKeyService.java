/*
 * Resolves an OAuth consumer key to its shared secret for launch verification.
 */
package com.tallezo.mapleta.lti.key;

import com.tallezo.mapleta.lti.LtiException;

public interface ILtiKeyService {

  public String getSecretForConsumerKey (String consumerKey) throws LtiException;
  
}

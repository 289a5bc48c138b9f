/*
 * Returns one configured value from Properties as the secret for every consumer key and ignores
 * the key.
 */
package com.tallezo.mapleta.lti.key;

import com.tallezo.mapleta.lti.LtiException;

import edu15.Properties;

public class SimpleKeyService implements ILtiKeyService {

  @Override
  public String getSecretForConsumerKey (String consumerKey) throws LtiException {
    
    return Properties.WS_PASSWORD;
    
  }
    
}

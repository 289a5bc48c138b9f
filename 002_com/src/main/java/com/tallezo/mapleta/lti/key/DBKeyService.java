/*
 * Looks up the shared secret for an LTI consumer key in the persisted key/secret records and wraps
 * persistence failures in LtiException.
 */
package com.tallezo.mapleta.lti.key;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

public class DBKeyService implements ILtiKeyService {

  @Override
  public String getSecretForConsumerKey (String consumerKey) throws LtiException {
    
    LTIKeySecretDTO ltiKeySecretDTO = null;
    
    try {
    
      ltiKeySecretDTO = ServiceFactory.ltiKeySecretService().findByConsumerKey(consumerKey);
      
    }
    catch (ServiceProviderException spe) {
      throw new LtiException(spe);
    }
    
    
    // An unknown key yields null rather than an exception, and LtiOauthVerifier treats null as a
    // missing setup and forwards to an error page.
    if (ltiKeySecretDTO != null) {
    
      return ltiKeySecretDTO.getSharedSecret();
    
    }
    
    return null;
    
  }
  
}

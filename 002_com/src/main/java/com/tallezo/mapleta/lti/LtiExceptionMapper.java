/*
 * Turns any LtiException that reaches the JAX-RS layer into a logged 400 Bad Request whose
 * plain-text body is "Error: " followed by the exception message.
 */
package com.tallezo.mapleta.lti;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Provider
public class LtiExceptionMapper implements ExceptionMapper<LtiException> {

  private final Log logger = LogFactory.getLog(LtiExceptionMapper.class);
  
  @Override
  public Response toResponse (LtiException ex) {
    
    logger.error(ex);
    
    // Severity and code are not consulted, so every LtiException gets the same status.
    return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN_TYPE).entity("Error: " + ex.getMessage()).build();
    
  }
  
}

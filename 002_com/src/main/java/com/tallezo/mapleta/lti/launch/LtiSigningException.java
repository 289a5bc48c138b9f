/*
 * Checked exception for signing failures, always built with a message and the underlying
 * exception.
 */
package com.tallezo.mapleta.lti.launch;

public class LtiSigningException extends Exception {

  private static final long serialVersionUID = 1L;

  public LtiSigningException (String message, Exception exception) {
    super(message, exception);
  }
  
}

package com.tallezo.mapleta.lti.launch;

/**
 * Outcome of checking a launch: either success with the launch read from the request, or failure
 * with an error and a message.
 */
public class LtiVerificationResult {

  private boolean success;
  private LtiError error;
  private String message;
  private LtiLaunch ltiLaunch;

  public LtiVerificationResult (boolean success, LtiError error, String message) {
    this.success = success;
    this.error = error;
    this.message = message;
  }

  public LtiVerificationResult (boolean success, LtiLaunch ltiLaunch) {
    this.success = success;
    this.ltiLaunch = ltiLaunch;
  }

  public boolean getSuccess () {
    return success;
  }

  public LtiError getError () {
    return error;
  }

  public String getMessage () {
    return message;
  }

  /**
   * Null when the launch failed.
   */
  public LtiLaunch getLtiLaunch () {
    return ltiLaunch;
  }

}

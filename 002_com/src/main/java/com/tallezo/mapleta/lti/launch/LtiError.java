package com.tallezo.mapleta.lti.launch;

/**
 * Why a launch was refused.
 */
public enum LtiError {

  BAD_REQUEST

}

package com.webct.platform.sdk.gradebook.exceptions;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): the gradebook refused a
 * change (an unknown column or member, or a value that is no number).
 */
public class MemberGradeBookException extends Exception {

    private static final long serialVersionUID = 1L;

    public MemberGradeBookException(String message) {
        super(message);
    }
}

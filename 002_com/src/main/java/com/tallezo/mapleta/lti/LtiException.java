/*
 * Carries an LTI failure together with a severity (CRITICAL or CAUTION), a reason code and a flag
 * that records whether another throwable is wrapped. Callers can branch on isCautionException or
 * isCriticalException and getExceptionCode without parsing the message. DBKeyService and
 * LtiLaunchSigner wrap lower-level failures in it.
 */
package com.tallezo.mapleta.lti;

public class LtiException extends Exception {
    public static enum EXCEPTION_TYPE { CRITICAL, CAUTION };
    public static enum EXCEPTION_CODE { UNDEFINED, ERROR_ARGUMENTS, ERROR_MULTIPLE_RECORDS_FOUND, WARNING_NO_RECORDS_FOUND }

    private static final long serialVersionUID = 1L;
    /**
     * These defaults apply to the message-only constructors, which give CRITICAL, UNDEFINED and a
     * false bubble flag.
     */
    private EXCEPTION_TYPE exceptionType = EXCEPTION_TYPE.CRITICAL;
    private EXCEPTION_CODE exceptionCode = EXCEPTION_CODE.UNDEFINED;
    /**
     * True only when a constructor that takes a cause received a non-null one.
     */
    private boolean exceptionBubble = false;

    public EXCEPTION_TYPE getExceptionType () {
	return this.exceptionType;
    }
    
    public EXCEPTION_CODE getExceptionCode () {
	return this.exceptionCode;
    }

    public LtiException(String message) {
	super(message);
    }

    public LtiException(String message, Throwable cause) {
	super(message, cause);
    }

    public LtiException (String message, EXCEPTION_TYPE mapletaExceptionType) {
	super(message);
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = EXCEPTION_CODE.UNDEFINED;
    }

    public LtiException (String message, EXCEPTION_TYPE mapletaExceptionType, EXCEPTION_CODE mapletaExceptionCode) {
	super(message);
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = mapletaExceptionCode;
    }
    
    public LtiException (String message, Throwable cause, EXCEPTION_TYPE mapletaExceptionType) {
	super(message, cause);
	// A null cause leaves exceptionBubble false, so the flag reports whether a real cause is
	// attached.
	this.exceptionBubble = (cause != null)?true:false;
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = EXCEPTION_CODE.UNDEFINED;
    }
    
    public LtiException (String message, Throwable cause, EXCEPTION_TYPE mapletaExceptionType, EXCEPTION_CODE mapletaExceptionCode) {
	super(message, cause);
	this.exceptionBubble = (cause != null)?true:false;
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = mapletaExceptionCode;
    }
    
    public LtiException (Throwable cause, EXCEPTION_TYPE mapletaExceptionType, EXCEPTION_CODE mapletaExceptionCode) {
	super(cause);
	this.exceptionBubble = (cause != null)?true:false;
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = mapletaExceptionCode;
    }

    public LtiException (Throwable cause, EXCEPTION_TYPE mapletaExceptionType) {
	super(cause);
	this.exceptionBubble = (cause != null)?true:false;
	this.exceptionType = mapletaExceptionType;
	this.exceptionCode = EXCEPTION_CODE.UNDEFINED;
    }
    
    public LtiException (Throwable cause) {
	super(cause);
	this.exceptionBubble = (cause != null)?true:false;
	// When no severity is given, a wrapped cause counts as CRITICAL, while new
	// LtiException((Throwable) null) yields CAUTION with the bubble flag false.
	this.exceptionType = (cause != null)?EXCEPTION_TYPE.CRITICAL:EXCEPTION_TYPE.CAUTION;
	this.exceptionCode = EXCEPTION_CODE.UNDEFINED;
    }
    
    /**
     * Needs a non-null severity: if a typed constructor was given a null type, equals throws
     * NullPointerException here and in isCriticalException.
     */
    public boolean isCautionException() {
	if (this.exceptionType.equals(EXCEPTION_TYPE.CAUTION)) {
	    return true;
	}
	return false;
    }
    
    public boolean isCriticalException() {
	if (this.exceptionType.equals(EXCEPTION_TYPE.CRITICAL)) {
	    return true;
	}
	return false;
    }

    public boolean isExceptionBubble() {
	return this.exceptionBubble;
    }
    
}

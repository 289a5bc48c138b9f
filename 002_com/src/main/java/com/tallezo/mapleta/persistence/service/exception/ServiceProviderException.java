/*
 * Checked exception of the service layer, carrying a severity and a code next to the message. Only
 * the three-argument constructor sets them. The other constructors keep CRITICAL and UNDEFINED, so
 * a wrapped DAOException always reads as critical.
 */
package com.tallezo.mapleta.persistence.service.exception;

/**
 * Raised by the service providers. It has a severity (CRITICAL unless a constructor sets it) and a
 * code (UNDEFINED unless given).
 */
public class ServiceProviderException extends Exception {
    /**
     * Severity a caller can read back through getExceptionType.
     */
    public static enum EXCEPTION_TYPE { CRITICAL, CAUTION }
    public static enum EXCEPTION_CODE { UNDEFINED, ERROR_ARGUMENTS }

    private static final long serialVersionUID = 1L;
    /**
     * Defaults apply whenever a constructor other than the three-argument one is used.
     */
    private EXCEPTION_TYPE exceptionType = EXCEPTION_TYPE.CRITICAL;
    private EXCEPTION_CODE exceptionCode = EXCEPTION_CODE.UNDEFINED;

    public ServiceProviderException(String message) {
        super(message);
    }

    public ServiceProviderException(Throwable cause) {
        super(cause);
    }

    public ServiceProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Has no cause argument, so an exception built this way carries no underlying exception.
     */
    public ServiceProviderException(String message, EXCEPTION_TYPE exceptionType, EXCEPTION_CODE exceptionCode) {
        super(message);
        this.exceptionType = exceptionType;
        this.exceptionCode = exceptionCode;
    }

    public EXCEPTION_TYPE getExceptionType() {
        return exceptionType;
    }

    public EXCEPTION_CODE getExceptionCode() {
        return exceptionCode;
    }
}

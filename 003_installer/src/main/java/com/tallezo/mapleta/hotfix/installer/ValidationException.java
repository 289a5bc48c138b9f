package com.tallezo.mapleta.hotfix.installer;

/**
 * Thrown when a file operation cannot be installed or reverted as found; it carries the
 * underlying cause.
 */
public class ValidationException extends Exception {
	
	public ValidationException( String msg, Exception ex ) {
		super(msg, ex );
	}
}

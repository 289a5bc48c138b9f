/*
 * Checked exception that wraps a failed install step with its cause.
 */
package com.tallezo.mapleta.hotfix.installer;

public class InstallException extends Exception {
	
	public InstallException( String msg, Exception ex ) {
		super(msg, ex );
	}
}

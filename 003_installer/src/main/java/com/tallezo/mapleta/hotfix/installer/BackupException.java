/*
 * Checked exception that wraps a failed backup step with its cause.
 */
package com.tallezo.mapleta.hotfix.installer;

public class BackupException extends Exception {
	
	public BackupException( String msg, Exception ex ) {
		super(msg, ex );
	}
}

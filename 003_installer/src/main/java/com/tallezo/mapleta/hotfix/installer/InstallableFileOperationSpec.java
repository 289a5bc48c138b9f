/*
 * Carries out one parsed file operation against a deployment: validation before install or revert,
 * backup, install, revert, and a check of whether it is already in effect. Paths come from three
 * roots: the source under WorkingFolderManager's files folder, the backup under its backup folder,
 * and the target under the deployment folder. Backups are keyed by the source name, so for UPDATE
 * and DELETE the source name decides where the backup is written and where Revert reads it.
 * Validation raises ValidationException around the specific cause, and Backup, Install and Revert
 * wrap failures in their own exception types.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;

// Encapsulates a single file operation at install time
public class InstallableFileOperationSpec extends FileOperationSpec {
	
	/**
	 * Root folder that target names are resolved against; fixed at construction.
	 */
	private String deploymentFolder;
	
	private String getSourcePath(){
		return WorkingFolderManager.getFilesFolder() + File.separator + this.getSource();
	}
	
	/**
	 * Uses the source name, not the target, e.g. source "a.jar" with target "WEB-INF/lib/a.jar"
	 * backs up to "<backup folder>/a.jar".
	 */
	private String getBackupPath() {
		return WorkingFolderManager.getBackupFolder() + File.separator + this.getSource();
	}
	
	private String getInstalledPath() {
		return deploymentFolder + File.separator +  this.getTarget();
	}
	
	private File getSourceFile() {
		return new File( getSourcePath() );
	}
	
	private File getBackupFile() {
		return new File( getBackupPath() );
	}
	
	private File getInstalledFile() {
		return new File( getInstalledPath() );
	}
	
	public InstallableFileOperationSpec( FileOperationSpec spec, String deploymentFolder ) {
		super( spec.getOp(), spec.getSource(), spec.getTarget() );
		
		// record the supplied deployment folder
		this.deploymentFolder = deploymentFolder;
	}
	
	/**
	 * With force, an UPDATE passes when its target is absent, an ADD passes when its target
	 * already exists, and a DELETE passes when its target is already gone; without force each of
	 * these fails.
	 */
	public void ValidateInstall( boolean force ) throws ValidationException {
		switch( this.getOp() ) {
		case UPDATE:
			try {
				VerifySourceFileExists();
				if( getInstalledFile().isFile() == false && force == false ) throw new Exception( String.format( "Unable to find target file '%s'.", getInstalledFile().getAbsolutePath() ) );
				// make sure the file is not RO, otherwise we will not be able to backup or install it
				if( getInstalledFile().isFile() && getInstalledFile().canWrite() == false )
					throw new Exception( String.format( "We do not have permisssion to write to the file '%s'.", this.getSource(), getInstalledFile().getAbsolutePath() ) );
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to update '%s'.", this.getSource() ), ex );
			}
			break;
		case ADD:
			try {
				VerifySourceFileExists();
				if( getInstalledFile().isFile() == true && force == false )
					throw new Exception( String.format( "Unable to add file '%s', target file '%s' already exists.", getSourceFile().getAbsolutePath(), getInstalledFile().getAbsolutePath() ) );
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to add '%s'.", this.getSource() ), ex );
			}
			break;
		case DELETE:
			try {
				// The checks are skipped only when force is set and the target is already absent;
				// otherwise the target must be an existing, writable file.
				if( force != true || isInstalled() != true ) {
					VerifyInstalledFileExists();
					// make sure it's RW at least.
					if( getInstalledFile().canWrite() == false ) throw new Exception( String.format( "We do not have permisssion to delete file '%s'.", getInstalledFile().getAbsolutePath() ) );
				}
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to delete '%s'.", this.getTarget() ), ex );
			}
		}
	}
	
	/**
	 * Relies on backups made at install time: UPDATE and DELETE need their backup file, UPDATE
	 * also needs the target present, and ADD only needs a still-present target to be writable.
	 */
	public void ValidateRevert() throws ValidationException {
		switch( this.getOp() ) {
		case UPDATE:
			try {
				VerifyBackupFileExists();
				VerifyInstalledFileExists();
				// make sure it's RW at least.
				if( getInstalledFile().exists() && getInstalledFile().canWrite() == false ) throw new Exception( String.format( "We do not have permisssion to write to the file '%s'.", getInstalledFile().getAbsolutePath() ) );
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to revert update update for '%s'.", this.getSource() ), ex );
			}
			break;
		case ADD:
			try {
				// make sure that if the file still exists we have permissions to remove it.
				if( getInstalledFile().exists() && getInstalledFile().canWrite() == false ) throw new Exception( String.format( "We do not have permisssion to delete the file '%s'.", getInstalledFile().getAbsolutePath() ) );
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to revert add for '%s'.", this.getSource() ), ex );
			}
			break;
		case DELETE:
			try {
				// make sure we have a backup, and that we're RW at least.
				VerifyBackupFileExists();
				if( getInstalledFile().exists() && getInstalledFile().canWrite() == false ) throw new Exception( String.format( "We do not have permisssion to write to the file '%s'.", getInstalledFile().getAbsolutePath() ) );
			} catch( Exception ex ) {
				throw new ValidationException( String.format( "Unable to revert delete for '%s'.", this.getTarget() ), ex );
			}
		}
	}
	
	/**
	 * For UPDATE and ADD, in effect means both files exist and FileTools.areIdentical reports them
	 * equal; for DELETE it simply means the target no longer exists.
	 */
	public boolean isInstalled() throws Exception {
		boolean rc = false;
		switch( this.getOp() ) {
		case UPDATE:			
		case ADD:
			rc = getSourceFile().exists() && getInstalledFile().exists() && FileTools.areIdentical( getSourceFile(), getInstalledFile() );
			break;
		case DELETE:
			rc = !getInstalledFile().exists();
		}
		return rc;
	}
	
	public void Backup() throws BackupException {
		// Only UPDATE and DELETE are backed up, copying the current target to the backup path so
		// Revert can copy it back.
		if( this.getOp() == FileOperationSpec.FileOperation.UPDATE || this.getOp() == FileOperationSpec.FileOperation.DELETE ) {
			try {
				FileTools.copy( getInstalledFile(), getBackupFile() );
			} catch( Exception ex ) {
				throw new BackupException( String.format( "Error while backing up '%s'.", this.getSource() ), ex );
			}
		}
	}
	
	public void Install() throws InstallException {
		try {
			switch( this.getOp() ) {
			case UPDATE:
				FileTools.copy( getSourceFile(), getInstalledFile() );
			case ADD:
				// create the target folder if it does not exist yet
				File parentFolder = new File( getInstalledFile().getParent() );
				// mkdirs creates every missing level, e.g. target "WEB-INF/lib/new/a.jar" gets its
				// "new" folder; the exists check comes first because mkdirs also returns false
				// when the folder is already there.
				if ( ( parentFolder.exists() == false ) && ( parentFolder.mkdirs() == false ) )
					throw new Exception( String.format( "Error while creating folder '%s'.", parentFolder.getAbsolutePath() ) );
				FileTools.copy( getSourceFile(), getInstalledFile() );
				break;
			case DELETE:
				UpdateLogger.getLogger().Log(String.format( "Deleting '%s'.", getInstalledFile().getAbsolutePath() ) );
				// For DELETE, isInstalled is true when the target is already absent; that case
				// only logs a warning naming the force switch as the user typed it, and otherwise
				// a failed delete raises an error.
				if( isInstalled() == true ) {
					UpdateLogger.getLogger().Log(String.format( "Warning, it appears that file '%s' has already been deleted, but you have specified '%s' so install will continue.", getInstalledFile().getAbsolutePath(), Installer.getCommandLineInfo().getSpecifiedForceParameterName() ) );
				} else if( ( getInstalledFile().delete() ) == false )
					throw new Exception( String.format( "Error while deleting '%s'.", this.getSource() ) );
			}
		} catch( Exception ex ) {
			throw new InstallException( String.format( "Error while installing '%s'.", this.getSource() ), ex );
		}
	}
	
	/**
	 * Undoes Install by copying the backup over the target for UPDATE and DELETE and by deleting
	 * the added file for ADD; a failed copy or delete becomes a RevertException.
	 */
	public void Revert() throws RevertException {
		try {
			switch( this.getOp() ) {
			case UPDATE:
			case DELETE:
				FileTools.copy( getBackupFile(), getInstalledFile() );
				break;
			case ADD:
				UpdateLogger.getLogger().Log(String.format( "Deleting '%s'.", getInstalledFile().getAbsolutePath() ) );
				if( ( getInstalledFile().delete() ) == false )
					throw new Exception( String.format( "Error while deleting '%s'.", this.getSource() ) );
			}
		} catch( Exception ex ) {
			throw new RevertException( String.format( "Error while reverting '%s'.", this.getSource() ), ex );
		}
	}
	
	/**
	 * These checks require a regular file, so a directory at the path counts as not found.
	 */
	public void VerifySourceFileExists() throws Exception {
		if( getSourceFile().isFile() == false ) throw new Exception( String.format( "Unable to find source file '%s'.", getSourceFile().getAbsolutePath() ) );
	}
	
	public void VerifyBackupFileExists() throws Exception {
		if( getBackupFile().isFile() == false ) throw new Exception( String.format( "Unable to find backup file '%s'.", getBackupFile().getAbsolutePath() ) );
	}
		
	public void VerifyInstalledFileExists() throws Exception {
		if( getInstalledFile().isFile() == false ) throw new Exception( String.format( "Unable to find target file '%s'.", getInstalledFile().getAbsolutePath() ) );
	}
}

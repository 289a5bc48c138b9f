/*
 * Parses the installer's command-line switches into revert, force and debug flags, then checks
 * them against the state of the backup folder kept by WorkingFolderManager. Help and unrecognised
 * arguments end the process from inside the constructor, so a constructed instance always holds an
 * accepted combination of switches.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.util.regex.Pattern;

// Wrapper for CLI modifiers
public class CommandLineInfo {
	/**
	 * Each pattern must match the whole argument and is case-sensitive; a switch may start with
	 * "-", "--" or "/", so "-revert", "--revert" and "/revert" are equivalent.
	 */
	private static String revertParmPattern = "((--?)|(/))revert";
	private static String forceParmPattern = "((--?)|(/))force";
	private static String debugParmPattern = "((--?)|(/))debug";
	/**
	 * Besides "help", a bare "?" is accepted, so "/?", "-?" and "--?" all ask for help.
	 */
	private static String helpParmPattern = "((--?)|(/))((help)|(\\?))";
	
	private boolean revert = false;
	public boolean isRevert() { return revert; }
	public boolean isInstall() { return !isRevert(); }
	
	private boolean force = false;
	public boolean isForce() { return force; }
	
	private boolean debug = false;
	public boolean isDebug() { return debug; }
	
	/**
	 * Holds the force switch exactly as the user typed it, e.g. "-force", so later messages can
	 * echo that spelling; until one is seen it holds the platform's usual form.
	 */
	private String specifiedForceParameterName;
	public String getSpecifiedForceParameterName() {return specifiedForceParameterName; }
	
	public CommandLineInfo( String[]args ) throws Exception {
		
		// initialize
		specifiedForceParameterName = Platform.IsWindows() ? "/force" : "--force";
		
		// parse
		for( String arg: args ) {
			if( Pattern.matches( revertParmPattern, arg ) )
				revert = true;
			else if( Pattern.matches( forceParmPattern, arg ) ) {
				force = true;
				specifiedForceParameterName = arg;
			} else if( Pattern.matches( debugParmPattern, arg ) )
				debug = true;
			else if( Pattern.matches( helpParmPattern, arg ) ) {
				// Help exits with status 0 at once, so any arguments after it are never examined.
				Usage();
				System.exit(0);
			} else {
				System.out.format("Hotfix Installer: invalid argument '%s'.\n", arg );
				Usage();
				System.exit(4);
			}
		}
		
		// validate our parameters against our current state.
		if( revert == true && force == true )
			throw new Exception( "You may not specify both 'revert' and 'force'.");

		// An install without force refuses to run while backups exist, and a revert needs backups
		// to exist; force allows an install while backups are present.
		boolean haveBackups = !WorkingFolderManager.isBackupFolderEmpty();
		String backupFolderPath = (new File(WorkingFolderManager.getBackupFolder())).getAbsolutePath(); 
		if( revert==false && force==false && haveBackups == true )
			throw new Exception( String.format( "Hotfix installation requires backing up the targets but the backup folder '%s' is not empty. Empty the backup folder or suppress backup with %sforce.", backupFolderPath, Platform.IsWindows() ? "/" : "--" ) );
		else if( revert==true && haveBackups == false )
			throw new Exception( String.format( "You have specified 'revert' but the backup folder '%s' is empty.", backupFolderPath ) );				
	}
	
	private void Usage() {
		if( com.tallezo.mapleta.hotfix.installer.Platform.IsWindows() ) {
			System.out.println( "use: install [/revert] /[force]" );
		} else {
			System.out.println( "use: ./install.sh [--revert] [--force]" );
		}
				
	}
}

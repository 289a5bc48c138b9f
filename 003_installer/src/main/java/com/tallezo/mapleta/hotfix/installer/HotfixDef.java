/*
 * Reads hotfix.def from the current working directory line by line, picking out the hotfix id,
 * description, Tomcat install path, web context name and a list of file operations. Keys may
 * appear in any order, lines matching no pattern are ignored, and a repeated key overwrites the
 * earlier value, while file operations accumulate in file order. After parsing, a configured
 * Tomcat path is checked for a webapps folder of the context. getInstallableFileOperationSpecs
 * binds the parsed operations to a deployment folder.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Encapsulates the hotfix.def file
public class HotfixDef {
	private final String hotfixDefFilename = "hotfix.def";
	
	private static String removeSpacing = "\\s*";
	/**
	 * Id format is a number, a dash, then either two-letter codes joined by dashes or three
	 * digits, then any run of "-SP", "-BB" or three-digit suffixes; e.g. "100-042-SP" gives flat
	 * version "100" and ordinal "042", and "100-en-fr" gives ordinal "en-fr".
	 */
	private static String hotfixIdParserString = "(\\d+)" +
			"-" +
			"((([a-zA-Z][a-zA-Z])(-([a-zA-Z][a-zA-Z]))*)|(\\d{3}))" +
			"((-SP)|(-BB)|(-\\d{3}))*";
	private static String mapleTAContextNameString = "MapleTAContextName";
	private static String descriptionString = "Description";
	private static String tomcatInstallPathString = "TomcatInstallPath";
	private static String operationString = "(Update|Add|Delete)";
	
	private static Pattern idPattern = Pattern.compile( "^Id" + removeSpacing + "="+ removeSpacing + "(.*)$" );
	private static Pattern idParserPattern = Pattern.compile( "^" + hotfixIdParserString + "$" );
	private static Pattern descriptionPattern = Pattern.compile( "^" + descriptionString + removeSpacing + "=" + removeSpacing + "(.*)" );
	private static Pattern tomcatFolderattern = Pattern.compile( "^" + tomcatInstallPathString + removeSpacing + "=" + removeSpacing + "(.*)" );
	private static Pattern mapleTAContextNamePattern = Pattern.compile( "^" + mapleTAContextNameString + removeSpacing + "=" + removeSpacing + "(.*)" );
	/**
	 * Matches lines like "Update source = a.jar target = WEB-INF/lib/a.jar", giving the operation
	 * word, source and target as groups 1 to 3; the greedy source group runs up to the last
	 * "target" that follows whitespace.
	 */
	private static Pattern fileOperationSpecPattern = Pattern.compile( "^" +
			operationString +
			removeSpacing +
			"source" +
			removeSpacing +
			"=" +
			removeSpacing +
			"(.*)" +
			"\\s+" +
			"target" +
			removeSpacing +
			"=" +
			removeSpacing +
			"(.*)" );
	
	private String hotfixId = "";
	public String getHotfixId() { return hotfixId; }
	
	private String hotfixFlatVersionNumber = "";
	public String getHotfixFlatVersionNumber() { return hotfixFlatVersionNumber; }
	
	private String hotfixOrdinal = "";
	public String getHotfixOrdinal() { return hotfixOrdinal; }
	
	private String description = "";
	public String getDescription() { return description; }
	
	private String tomcatFolder = "";
	public String getTomcatFolder() { return tomcatFolder; }
		
	private String contextName = "mapleta";
	public String getContextName() { return contextName; }
	
	private List<FileOperationSpec> fileOperationSpecs = new ArrayList<FileOperationSpec>();
	public List<FileOperationSpec> getFileOperationSpecs() { return fileOperationSpecs; }
	
	/**
	 * Builds a fresh list on each call, wrapping every parsed spec in file order with the given
	 * deployment folder; the parsed list itself is left unchanged.
	 */
	public List<InstallableFileOperationSpec> getInstallableFileOperationSpecs( String mapleTADeploymentFolder ) {
		List<InstallableFileOperationSpec> specs = new ArrayList<InstallableFileOperationSpec>();
		for( FileOperationSpec spec : getFileOperationSpecs() )
			specs.add( new InstallableFileOperationSpec( spec, mapleTADeploymentFolder ) );
		return specs;
	}
	
	public HotfixDef() throws Exception {
		try {
			ParseDef();
		} catch( Exception ex ) {
			// Any parse or validation failure, including an absent or unreadable file, is rethrown
			// naming the def file, with the original exception kept as the cause.
			throw new Exception(String.format("Hotfix Installer: error while processing file '%s'.", hotfixDefFilename ), ex );
		}
	}
	
	private void ParseDef() throws Exception {
		Matcher matcher;
		LineNumberReader reader = null;
		reader = new LineNumberReader( new FileReader( hotfixDefFilename) );
		
		String line;
		while( ( line = reader.readLine() ) != null ) {
   			// Lines are trimmed first so leading indentation cannot defeat the "^"-anchored
   			// patterns, and blank lines are skipped.
   			line = line.trim();
   			if( line.length() == 0 ) continue;   			
   			if( ( matcher = idPattern.matcher(line) ).find() ) {
				hotfixId = matcher.group(1);
				// An Id value that does not fit the full id format aborts the whole parse.
				if( ( matcher = idParserPattern.matcher(hotfixId) ).find() ) {
					hotfixFlatVersionNumber = matcher.group(1);
					hotfixOrdinal = matcher.group(2);
				} else
					throw new Exception( String.format( "Hotfix id '%s' is not valid.", hotfixId ) );
			} else if( ( matcher = mapleTAContextNamePattern.matcher(line) ).find() ) {
				contextName = matcher.group(1).trim();
			} else if( ( matcher = descriptionPattern.matcher(line) ).find() ) {
				description = matcher.group(1);
			} else if( ( matcher = tomcatFolderattern.matcher(line) ).find() ) {
				tomcatFolder = Platform.NormalizePathSeparators(matcher.group(1));
			} else if( ( matcher = fileOperationSpecPattern.matcher(line) ).find() ) {
				FileOperationSpec.FileOperation op;
				
				// Anything other than "Add" or "Delete" here can only be "Update", because the
				// pattern's first group admits just those three words.
				if( matcher.group(1).equals("Add") )
					op = FileOperationSpec.FileOperation.ADD;
				else if( matcher.group(1).equals("Delete") )
					op = FileOperationSpec.FileOperation.DELETE;
				else
					op = FileOperationSpec.FileOperation.UPDATE;
				
				fileOperationSpecs.add( new FileOperationSpec( op, matcher.group(2), matcher.group(3) ) );
			}
		}
		
		// if the tomcat folder was specified verify it.
		if( tomcatFolder.length() > 0 ) {
			File folder = new File(tomcatFolder);
			if( folder.isDirectory() == false ) throw new Exception( String.format( "tomcatFolder value '%s' is not a directory.", tomcatFolder ) );
			File taFolder = new File( tomcatFolder + File.separatorChar + "webapps" + File.separatorChar + contextName );
			if( taFolder.isDirectory() == false ) throw new Exception( String.format( "tomcatFolder value '%s' does not appear to contain a Maple T.A. deployment.", taFolder.getAbsolutePath() ) );
		}
	}
}

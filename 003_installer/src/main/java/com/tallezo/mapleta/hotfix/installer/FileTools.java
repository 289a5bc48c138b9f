package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

// File helpers for backup, install and revert
public class FileTools {

	public static boolean areIdentical( File a, File b ) throws Exception {
		if( a.length() != b.length() ) return false;
		return Arrays.equals( Files.readAllBytes( a.toPath() ), Files.readAllBytes( b.toPath() ) );
	}
	
	/**
	 * Missing parent folders of the target are created, e.g. for a backup of 'lib/a.jar'. An
	 * existing target is replaced.
	 */
	public static void copy( File source, File target ) throws Exception {
		File parentFolder = target.getAbsoluteFile().getParentFile();
		if( parentFolder.isDirectory() == false && parentFolder.mkdirs() == false )
			throw new Exception( String.format( "Error while creating folder '%s'.", parentFolder.getAbsolutePath() ) );
		Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}
}

/*
 * Keeps settable, process-wide names for the files and backup folders, which resolve against the
 * working directory when relative, and reports whether the backup folder holds any entries.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;

public class WorkingFolderManager {

	private static String filesFolder = "files";
	private static String backupFolder = "backup";
	
	public static String getFilesFolder() {
		return filesFolder;
	}
	public static void setFilesFolder(String filesFolder) {
		WorkingFolderManager.filesFolder = filesFolder;
	}
	public static String getBackupFolder() {
		return backupFolder;
	}
	public static void setBackupFolder(String backupFolder) {
		WorkingFolderManager.backupFolder = backupFolder;
	}
	
	public static boolean isBackupFolderEmpty(){
		File backupFolderFile = new File(getBackupFolder());
		String[] backupFiles = backupFolderFile.list();
		// list() returns null for a missing folder, a plain file or an I/O error, and all of these
		// count as empty here.
		if(backupFiles == null || backupFiles.length == 0){
			return true;
		}else{
			return false;
		}
	}
	
}

package com.tallezo.mapleta.hotfix.installer;

// Encapsulates a file operation defined by one line in the hotfix definition file.
public class FileOperationSpec {

	/**
	 * Comes from the Update, Add or Delete keyword at the start of a definition line.
	 */
	public enum FileOperation { UPDATE, ADD, DELETE };
	
	private FileOperation op;
	public FileOperation getOp() { return op; }
	
	private String source;
	public String getSource() { return source; }
	
	private String target;
	public String getTarget() { return target; }
	
	/**
	 * Source is resolved under the files folder and target under the deployment folder by
	 * InstallableFileOperationSpec.
	 */
	public FileOperationSpec( FileOperation op, String source, String target ) {
		this.op = op;
		this.source = source;
		this.target = target;
	}	
}

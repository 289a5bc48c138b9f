/*
 * Holds the request values that identify an LTI mapping: the class, the assignment and its
 * per-class id, the resource and context GUIDs, the instructor and the user login. Struts fills it
 * from request parameters after reset runs.
 */
package com.tallezo.mapleta.classadmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LtiMappingActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;
	
	private long classId;	
	private long assignmentClassId;
	private String resourceGuid;
	private String contextGuid;
	private long assignmentId;
	private long instructorId;
	private String userLogin;
	
	/**
	 * Runs before Struts copies request parameters into the form, so any parameter missing from
	 * the request keeps a sentinel value: -1 for every id and the empty string for every text
	 * field. Callers can therefore test for -1 rather than 0 to see that an id was not supplied.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	
		super.reset(mapping, request);
		this.setClassId(-1);
		this.setResourceGuid("");
		this.setContextGuid("");
		this.setAssignmentId(-1);
		this.setUserLogin("");
		this.setInstructorId(-1);
		this.setAssignmentClassId(-1);
	
	}
	
	public long getClassId() {
		return this.classId;
	}
	
	public long getAssignmentId() {
		return this.assignmentId;
	}
	
	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}
	
	public void setClassId(long classId) {
		this.classId = classId;
	}
	
	public String getResourceGuid() {
		return this.resourceGuid;
	}
	
	public void setResourceGuid(String resourceGuid) {
		this.resourceGuid = resourceGuid;
	}

	public String getContextGuid() {
		return this.contextGuid;
	}
	
	public void setContextGuid(String contextGuid) {
		this.contextGuid = contextGuid;
	}
	
	public long getInstructorId() {
		return this.instructorId;
	}
	
	public void setInstructorId(long instructorId) {
		this.instructorId = instructorId;
	}
	
	public String getUserLogin() {
		return userLogin;
	}
	
	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
	
	public long getAssignmentClassId() {
		return assignmentClassId;
	}
	
	public void setAssignmentClassId(long assignmentClassId) {
		this.assignmentClassId = assignmentClassId;
	}
	
		
}

/*
 * Maps a resource GUID string to a class id and an assignment id, plus two booleans for class-home
 * and system-home launches, as a BaseDTO. The constructor passes every argument through its
 * setter, and no setter validates or links the fields, so any combination of flags and ids can be
 * stored.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTIMappingDTO extends BaseDTO {

	private static final long serialVersionUID = -1128617792552329414L;

	private String resourceGuid;
	private long classId;
	private long assignmentId;
	/**
	 * Both launch flags stay false when the no-argument constructor is used and no setter is
	 * called.
	 */
	private boolean classHomeLaunch;
	private boolean systemHomeLaunch;

	public LTIMappingDTO() {
		super();
	}
	
	public LTIMappingDTO(String resourceGuid, long classId, long assignmentId, boolean classHomeLaunch, boolean systemHomeLaunch) {
		super();
		this.setResourceGuid(resourceGuid);
		this.setClassId(classId);
		this.setAssignmentId(assignmentId);
		this.setClassHomeLaunch(classHomeLaunch);
		this.setSystemHomeLaunch(systemHomeLaunch);
	}

	public String getResourceGuid() {
		return resourceGuid;
	}

	public void setResourceGuid(String resourceGuid) {
		this.resourceGuid = resourceGuid;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}
	
	/**
	 * setId discards its argument and getId always returns 0.
	 */
	public void setId(long id) {
	}

	public long getId() {
		return 0;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}

	public boolean isClassHomeLaunch() {
		return classHomeLaunch;
	}

	public void setClassHomeLaunch(boolean classHomeLaunch) {
		this.classHomeLaunch = classHomeLaunch;
	}

	public boolean isSystemHomeLaunch() {
		return systemHomeLaunch;
	}

	public void setSystemHomeLaunch(boolean systemHomeLaunch) {
		this.systemHomeLaunch = systemHomeLaunch;
	}
}

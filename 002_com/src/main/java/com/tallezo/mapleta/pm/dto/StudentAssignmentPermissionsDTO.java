package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * A permission given to one student for one assignment of a class (an assignment_class row).
 */
public class StudentAssignmentPermissionsDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private long userId;
	private long assignmentClassId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAssignmentClassId() {
		return assignmentClassId;
	}

	public void setAssignmentClassId(long assignmentClassId) {
		this.assignmentClassId = assignmentClassId;
	}
}

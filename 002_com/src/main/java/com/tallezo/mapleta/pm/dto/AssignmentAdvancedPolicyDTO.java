package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One condition of an assignment's advanced policy: the student has (or has not) met the keyword
 * criterion on another assignment. Conditions with the same and id form one OR group, and the
 * groups are ANDed. The assignment class id, and id and or id together identify a row, so setId
 * discards its value and getId always returns 0.
 */
public class AssignmentAdvancedPolicyDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long assignmentClassId;
	private long andId;
	private long orId;
	private boolean has;
	private int keyword;
	private long assignmentId;

	public AssignmentAdvancedPolicyDTO() {
	}

	public AssignmentAdvancedPolicyDTO(long assignmentClassId, long andId, long orId, boolean has, int keyword, long assignmentId) {
		this.assignmentClassId = assignmentClassId;
		this.andId = andId;
		this.orId = orId;
		this.has = has;
		this.keyword = keyword;
		this.assignmentId = assignmentId;
	}

	@Override
	public void setId(long id) {
	}

	@Override
	public long getId() {
		return 0;
	}

	public long getAssignmentClassId() {
		return assignmentClassId;
	}

	public void setAssignmentClassId(long assignmentClassId) {
		this.assignmentClassId = assignmentClassId;
	}

	public long getAndId() {
		return andId;
	}

	public void setAndId(long andId) {
		this.andId = andId;
	}

	public long getOrId() {
		return orId;
	}

	public void setOrId(long orId) {
		this.orId = orId;
	}

	public boolean has() {
		return has;
	}

	public void setHas(boolean has) {
		this.has = has;
	}

	public int getKeyword() {
		return keyword;
	}

	public void setKeyword(int keyword) {
		this.keyword = keyword;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}
}

package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * The role a user holds in a class. A membership is keyed by user and class and has no numeric
 * id of its own. A dropped membership stays stored with its dropped flag set.
 */
public class UserRolesInClassesDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long userId;
	private long classId;
	private long roleId;
	private boolean dropped;
	/**
	 * The user's role as an outside system (an LMS) names it; null when the role was not imported.
	 */
	private String externalRole;
	private RolePrivilegesDTO rolePrivilegesDTO;

	public long getId() {
		return 0;
	}

	public void setId(long id) {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public boolean isDropped() {
		return dropped;
	}

	public void setDropped(boolean dropped) {
		this.dropped = dropped;
	}

	public String getExternalRole() {
		return externalRole;
	}

	public void setExternalRole(String externalRole) {
		this.externalRole = externalRole;
	}

	/**
	 * The role named by roleId, with its privileges; null when no such role is stored.
	 */
	public RolePrivilegesDTO getRolePrivilegesDTO() {
		return rolePrivilegesDTO;
	}

	public void setRolePrivilegesDTO(RolePrivilegesDTO rolePrivilegesDTO) {
		this.rolePrivilegesDTO = rolePrivilegesDTO;
	}
}

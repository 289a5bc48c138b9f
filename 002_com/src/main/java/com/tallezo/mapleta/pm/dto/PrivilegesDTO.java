/*
 * Carries one user's role and eight user and class privilege flags as plain values, with no
 * loading or checking. Every getter returns exactly what its setter last stored, and each flag is
 * false until it is set.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * The role of one user and the user and class privileges granted to that user.
 */
public class PrivilegesDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	/** The id of the user these privileges belong to (privileges.userid). */
	private long id;
	/**
	 * Has no default, so getRoleDTO returns null until setRoleDTO is called.
	 */
	private RoleDTO roleDTO;
	private boolean viewuser, modifyuser, insertuser, deleteuser;
	private boolean viewclass, modifyclass, insertclass, deleteclass;

	public long getId() {
		return id;
	}

	/**
	 * Sets the owning user's id rather than a key of its own, so every object built for one user
	 * holds the same value here.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public RoleDTO getRoleDTO() {
		return roleDTO;
	}

	public void setRoleDTO(RoleDTO roleDTO) {
		this.roleDTO = roleDTO;
	}

	/**
	 * The getters are named with get rather than is, unlike the flag getters of RolePrivilegesDTO,
	 * so code moving values between the two must pair the names by hand.
	 */
	public boolean getViewuser() {
		return viewuser;
	}

	public void setViewuser(boolean viewuser) {
		this.viewuser = viewuser;
	}

	public boolean getModifyuser() {
		return modifyuser;
	}

	public void setModifyuser(boolean modifyuser) {
		this.modifyuser = modifyuser;
	}

	public boolean getInsertuser() {
		return insertuser;
	}

	public void setInsertuser(boolean insertuser) {
		this.insertuser = insertuser;
	}

	public boolean getDeleteuser() {
		return deleteuser;
	}

	public void setDeleteuser(boolean deleteuser) {
		this.deleteuser = deleteuser;
	}

	public boolean getViewclass() {
		return viewclass;
	}

	public void setViewclass(boolean viewclass) {
		this.viewclass = viewclass;
	}

	public boolean getModifyclass() {
		return modifyclass;
	}

	public void setModifyclass(boolean modifyclass) {
		this.modifyclass = modifyclass;
	}

	public boolean getInsertclass() {
		return insertclass;
	}

	public void setInsertclass(boolean insertclass) {
		this.insertclass = insertclass;
	}

	public boolean getDeleteclass() {
		return deleteclass;
	}

	public void setDeleteclass(boolean deleteclass) {
		this.deleteclass = deleteclass;
	}
}

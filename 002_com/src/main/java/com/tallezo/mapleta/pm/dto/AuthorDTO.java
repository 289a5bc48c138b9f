package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.UUID;

/**
 * The author of content, known by a UUID. It has no numeric id of its own.
 */
public class AuthorDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private UUID uid;
	private String displayName;
	/**
	 * The installation the author was created in.
	 */
	private UUID instanceUid;
	private UUID createdBy;

	public long getId() {
		return 0;
	}

	public void setId(long id) {
	}

	public UUID getUid() {
		return uid;
	}

	public void setUid(UUID uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public UUID getInstanceUid() {
		return instanceUid;
	}

	public void setInstanceUid(UUID instanceUid) {
		this.instanceUid = instanceUid;
	}

	public UUID getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(UUID createdBy) {
		this.createdBy = createdBy;
	}
}

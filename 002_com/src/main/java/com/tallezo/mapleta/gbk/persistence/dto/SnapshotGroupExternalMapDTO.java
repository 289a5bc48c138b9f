package com.tallezo.mapleta.gbk.persistence.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * Links an external assignment to a report (snapshot) group (a row of the
 * snapshot_group_external_map table). An id of 0 or less means it is not stored yet.
 */
public class SnapshotGroupExternalMapDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private long snapshotGroupId;
	private long externalAssignmentId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSnapshotGroupId() {
		return snapshotGroupId;
	}

	public void setSnapshotGroupId(long snapshotGroupId) {
		this.snapshotGroupId = snapshotGroupId;
	}

	public long getExternalAssignmentId() {
		return externalAssignmentId;
	}

	public void setExternalAssignmentId(long externalAssignmentId) {
		this.externalAssignmentId = externalAssignmentId;
	}
}

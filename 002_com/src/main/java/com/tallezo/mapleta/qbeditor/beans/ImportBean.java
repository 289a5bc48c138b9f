package com.tallezo.mapleta.qbeditor.beans;

import com.tallezo.mapleta.pm.dto.ClassDTO;

/**
 * How the questions of an imported question bank are put into question groups: in no group, in
 * one existing group, or in a group per topic; and the class that authors them.
 */
public class ImportBean {

	public enum GROUPING { NO_GROUP, USE_EXISTING, USE_TOPIC }

	private GROUPING grouping;
	private ClassDTO author;
	private long groupid;
	private Long parentGroupId;

	public ImportBean(GROUPING grouping, ClassDTO author) {
		this.grouping = grouping;
		this.author = author;
	}

	/**
	 * The importer passes two flags for a bank of an older module; no grouping depends on them.
	 */
	public ImportBean(GROUPING grouping, ClassDTO author, boolean oldBank, boolean keepGroups) {
		this(grouping, author);
	}

	public ClassDTO getAuthor() {
		return author;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = Long.parseLong(groupid.trim());
	}

	public Long getParentGroupId() {
		return parentGroupId;
	}

	public boolean noGroup() {
		return grouping == GROUPING.NO_GROUP;
	}

	public boolean useExisting() {
		return grouping == GROUPING.USE_EXISTING;
	}

	public boolean useTopic() {
		return grouping == GROUPING.USE_TOPIC;
	}
}

package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

/**
 * One system setting, stored under a group and a key. It has no numeric id of its own.
 */
public class SystemPropertyDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String group;
	private String key;
	private String value;

	public long getId() {
		return 0;
	}

	public void setId(long id) {
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Holds one mapping from an external parameter name to a user profile field name, with a numeric
 * priority and an id of its own, as a BaseDTO. Unlike several sibling mapping DTOs, setId and
 * getId here store and return a real id, and the full constructor sets all four values through
 * their setters.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTIFieldMappingDTO extends BaseDTO {

	private static final long serialVersionUID = -1128617792552329414L;
	
	private long id;
	private String externalParameter;
	private String userProfileField;
	/**
	 * Stored exactly as given; the class applies no range, default or ordering rule to it beyond
	 * the long default of 0.
	 */
	private long priority;
	
	public LTIFieldMappingDTO() {
		super();
	}
	
	public LTIFieldMappingDTO(long id, String externalParameter, String userProfileField, long priority) {
		super();
		this.setId(id);
		this.setExternalParameter(externalParameter);
		this.setUserProfileField(userProfileField);
		this.setPriority(priority);
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public String getExternalParameter() {
		return externalParameter;
	}

	public void setExternalParameter(String externalParameter) {
		this.externalParameter = externalParameter;
	}

	public String getUserProfileField() {
		return userProfileField;
	}

	public void setUserProfileField(String userProfileField) {
		this.userProfileField = userProfileField;
	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}
}

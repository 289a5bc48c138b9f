package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

/**
 * Type of a resource handler, identified by its code.
 */
public class ResourceType {
	
	@SerializedName("code")
	private String code;
	
	public ResourceType(String code){
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
}

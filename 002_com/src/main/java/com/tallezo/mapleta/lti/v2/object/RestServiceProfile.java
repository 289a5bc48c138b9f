package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A consumer service the tool proxy asks to use, with the HTTP actions it needs.
 */
public class RestServiceProfile {
	
	@SerializedName("@type")
	private String type = "RestServiceProfile";
	
	@SerializedName("service")
	private String service;
	
	@SerializedName("action")
	private List<String> action;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public List<String> getAction() {
		return action;
	}

	public void setAction(List<String> action) {
		this.action = action;
	}
	
}

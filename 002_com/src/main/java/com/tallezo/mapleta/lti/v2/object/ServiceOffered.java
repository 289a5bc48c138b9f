package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A service the consumer offers in its profile: its endpoint, the media types it takes and the
 * HTTP action for each.
 */
public class ServiceOffered {
	
	@SerializedName("@type")
	private String type;
	
	@SerializedName("@id")
	private String id;
	
	@SerializedName("endpoint")
	private String endPoint;
	
	@SerializedName("format")
	private List<String> format;
	
	@SerializedName("action")
	private List<String> action;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public List<String> getFormat() {
		return format;
	}

	public void setFormat(List<String> format) {
		this.format = format;
	}

	public List<String> getAction() {
		return action;
	}

	public void setAction(List<String> action) {
		this.action = action;
	}
	
}

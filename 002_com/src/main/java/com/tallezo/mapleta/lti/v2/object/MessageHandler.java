package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A message the tool accepts: its type, the path (relative to the base URL) it is posted to, and
 * the capabilities the consumer enables for it.
 */
public class MessageHandler {
	
	@SerializedName("message_type")
	private String messageType;
	
	@SerializedName("path")
	private String path;
	
	@SerializedName("enabled_capability")
	private List<String> enabledCapability;
	
	/**
	 * The enabled capabilities are those the registration found offered; the list is copied.
	 */
	public MessageHandler(String messageType, String path, com.tallezo.mapleta.lti.v2.ToolProfile toolProfile){
		this.messageType = messageType;
		this.path = path;
		this.enabledCapability = new ArrayList<>(toolProfile.getEnabledCapabilities());
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<String> getEnabledCapability() {
		return enabledCapability;
	}

	public void setEnabledCapability(List<String> enabledCapability) {
		this.enabledCapability = enabledCapability;
	}
	
}

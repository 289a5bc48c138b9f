/*
 * Defines a resource handler entry whose JSON carries a resource type, a name under both
 * resource_name and name, and a message list. The constructor puts a basic-lti-launch-request
 * handler first and then appends any handlers the caller passes.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResourceHandler {

	@SerializedName("resource_type")
	private ResourceType resourceType;
	
	@SerializedName("resource_name")
	private Name resourceName;
	
	@SerializedName("name")
	private Name name;
	
	/**
	 * This field has no SerializedName, so Gson uses the field name message as the JSON key.
	 */
	private List<MessageHandler> message;
	
	public ResourceHandler(String resourceType, String resourceName, List<MessageHandler> message, com.tallezo.mapleta.lti.v2.ToolProfile toolProfile){
		this.resourceType = new ResourceType(resourceType);
		this.resourceName = new Name(resourceName,"resourcehandler.name");
		// Both fields hold the same Name object, so the two JSON keys serialize that one object
		// until a setter replaces one of them.
		this.name = this.resourceName;
		
		this.message = new ArrayList<>();
		this.message.add(new MessageHandler("basic-lti-launch-request", 
				                            "", 
				                            toolProfile));
		
		// A null argument leaves only the launch handler in the list.
		if(message != null){
			this.message.addAll(message);
		}
	}
	
	public ResourceType getResourceType() {
		return resourceType;
	}
	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}
	public Name getResourceName() {
		return resourceName;
	}
	public void setResourceName(Name resourceName) {
		this.resourceName = resourceName;
	}
	public Name getName() {
		return name;
	}
	public void setName(Name name) {
		this.name = name;
	}
	public List<MessageHandler> getMessage() {
		return message;
	}
	public void setMessage(List<MessageHandler> message) {
		this.message = message;
	}	
}

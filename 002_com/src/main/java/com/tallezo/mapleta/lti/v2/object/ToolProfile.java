/*
 * Builds the tool profile object, which Gson writes with keys such as @id, lti_version,
 * product_instance, base_url_choice and resource_handler. The constructor takes the LTI version
 * from the config, builds one ProductInstance and a one-entry base URL list, then adds one
 * ResourceHandler whose type and name are the same generated label. Fields the constructor does
 * not set, namely id, capabilityOffered, serviceOffered and message, stay null until their setters
 * run.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ToolProfile {
	
	public ToolProfile(ILTI2Config conf, com.tallezo.mapleta.lti.v2.ToolProfile toolProfile){
		
		this.ltiVersion = conf.getLtiVersion();
		this.productInstance = new ProductInstance(conf);
		this.baseUrlChoice = new ArrayList<>();
		this.baseUrlChoice.add(new BaseUrlChoice(conf));
		
		// The label is MapleTA_, then the LTI version, an underscore, and the first eight hex
		// characters of a random UUID in upper case. For example, version LTI-2p0 with UUID
		// 1a2b3c4d-... gives MapleTA_LTI-2p0_1A2B3C4D.
		StringBuffer sb = new StringBuffer();
		sb.append("MapleTA_")
		  .append(this.ltiVersion)
		  .append("_")
		  .append(UUID.randomUUID().toString().substring(0, 8).toUpperCase());
		// Null is passed for extra messages, so this handler's message list holds only its default
		// launch handler.
		resourceHanlder.add(new ResourceHandler(sb.toString(), 
												sb.toString(), 
												null,
												toolProfile));
	}
	
	@SerializedName("@id")
	private String id;
	
	@SerializedName("lti_version")
	private String ltiVersion;
	
	@SerializedName("product_instance")
	private ProductInstance productInstance;
	
	@SerializedName("base_url_choice")
	private List<BaseUrlChoice> baseUrlChoice;
	
	@SerializedName("capability_offered")
	private List<String> capabilityOffered;
	
	@SerializedName("service_offered")
	private List<ServiceOffered> serviceOffered;
	
	/**
	 * This list is created at declaration, so the constructor can add to it before any setter
	 * runs.
	 */
	@SerializedName("resource_handler")
	private List<ResourceHandler> resourceHanlder = new ArrayList<>();
	
	@SerializedName("message")
	private List<Object> message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLtiVersion() {
		return ltiVersion;
	}

	public void setLtiVersion(String ltiVersion) {
		this.ltiVersion = ltiVersion;
	}

	public ProductInstance getProductInstance() {
		return productInstance;
	}

	public void setProductInstance(ProductInstance productInstance) {
		this.productInstance = productInstance;
	}

	public List<BaseUrlChoice> getBaseUrlChoice() {
		return baseUrlChoice;
	}

	public void setBaseUrlChoice(List<BaseUrlChoice> baseUrlChoice) {
		this.baseUrlChoice = baseUrlChoice;
	}

	public List<String> getCapabilityOffered() {
		return capabilityOffered;
	}

	public void setCapabilityOffered(List<String> capabilityOffered) {
		this.capabilityOffered = capabilityOffered;
	}

	public List<ServiceOffered> getServiceOffered() {
		return serviceOffered;
	}

	public void setServiceOffered(List<ServiceOffered> serviceOffered) {
		this.serviceOffered = serviceOffered;
	}

	public List<ResourceHandler> getResourceHanlder() {
		return resourceHanlder;
	}

	public void setResourceHanlder(List<ResourceHandler> resourceHanlder) {
		this.resourceHanlder = resourceHanlder;
	}

	public List<Object> getMessage() {
		return message;
	}

	public void setMessage(List<Object> message) {
		this.message = message;
	}
	
}

package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

/**
 * The tool proxy posted to the consumer at registration: the consumer profile it answers, this
 * tool's profile and the security contract with the new shared secret.
 */
public class ToolProxy {
	
	@SerializedName("@context")
	private String context = "http://purl.imsglobal.org/ctx/lti/v2/ToolProxy";
	
	@SerializedName("@type")
	private String type = "ToolProxy";
	
	@SerializedName("lti_version")
	private String ltiVersion;
	
	@SerializedName("tool_consumer_profile")
	private String toolConsumerProfile;
	
	@SerializedName("tool_profile")
	private ToolProfile toolProfile;
	
	@SerializedName("security_contract")
	private SecurityContract securityContract;
	
	/**
	 * The shared secret is drawn from the config once, here, and kept in the security contract.
	 */
	public ToolProxy(ILTI2Config conf, com.tallezo.mapleta.lti.v2.ToolProfile toolProfile, String ltiVersion, String toolConsumerProfile){
		this.ltiVersion = ltiVersion;
		this.toolConsumerProfile = toolConsumerProfile;
		this.toolProfile = new ToolProfile(conf, toolProfile);
		this.securityContract = new SecurityContract(conf, toolProfile);
	}

	public String getLtiVersion() {
		return ltiVersion;
	}

	public void setLtiVersion(String ltiVersion) {
		this.ltiVersion = ltiVersion;
	}

	public String getToolConsumerProfile() {
		return toolConsumerProfile;
	}

	public void setToolConsumerProfile(String toolConsumerProfile) {
		this.toolConsumerProfile = toolConsumerProfile;
	}

	public ToolProfile getToolProfile() {
		return toolProfile;
	}

	public void setToolProfile(ToolProfile toolProfile) {
		this.toolProfile = toolProfile;
	}

	public SecurityContract getSecurityContract() {
		return securityContract;
	}

	public void setSecurityContract(SecurityContract securityContract) {
		this.securityContract = securityContract;
	}
	
}

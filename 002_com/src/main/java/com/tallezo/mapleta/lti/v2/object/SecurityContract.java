/*
 * Builds the security contract that Gson writes under shared_secret and tool_service. The
 * constructor fills only the shared secret from the config, so toolService stays null until
 * setToolService is called.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

import java.util.List;

public class SecurityContract {

	public SecurityContract(ILTI2Config conf, com.tallezo.mapleta.lti.v2.ToolProfile toolProfile){
		this.shared_secret = conf.getSharedSecret();
	}

	@SerializedName("shared_secret")
	private String shared_secret;

	/**
	 * Holds whatever list setToolService last stored, by reference.
	 */
	@SerializedName("tool_service")
	private List<RestServiceProfile> toolService;

	public String getShared_secret() {
		return shared_secret;
	}

	public void setShared_secret(String shared_secret) {
		this.shared_secret = shared_secret;
	}

	public List<RestServiceProfile> getToolService() {
		return toolService;
	}

	public void setToolService(List<RestServiceProfile> toolService) {
		this.toolService = toolService;
	}
	
}

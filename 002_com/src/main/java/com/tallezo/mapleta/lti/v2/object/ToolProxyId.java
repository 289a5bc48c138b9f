/*
 * Carries one tool proxy GUID, which Gson maps to the JSON key tool_proxy_guid.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

public class ToolProxyId {
	
	@SerializedName("tool_proxy_guid")
	private String toolProxyGuid;

	public String getToolProxyGuid() {
		return toolProxyGuid;
	}

	public void setToolProxyGuid(String toolProxyGuid) {
		this.toolProxyGuid = toolProxyGuid;
	}
	
}

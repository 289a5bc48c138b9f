/*
 * Holds one base URL entry that Gson writes under default_base_url and secure_base_url, with both
 * values filled from the same config.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

public class BaseUrlChoice {
	
	/**
	 * Copies conf.getBaseUrl() into both fields, so the two values match until setDefaultBaseUrl
	 * changes one.
	 */
	public BaseUrlChoice(ILTI2Config conf){
		this.defaultBaseUrl = conf.getBaseUrl();
		this.secureBaseUrl = conf.getBaseUrl();
	}
	
	@SerializedName("default_base_url")
	private String defaultBaseUrl;
	
	@SerializedName("secure_base_url") 
	private String secureBaseUrl;
	
	public String getDefaultBaseUrl() {
		return defaultBaseUrl;
	}
	public void setDefaultBaseUrl(String defaultBaseUrl) {
		this.defaultBaseUrl = defaultBaseUrl;
	}
	
}

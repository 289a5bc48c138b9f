package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;

/**
 * Localizable text: a default value and the message key a consumer may translate it by.
 */
public class Text {

	@SerializedName("default_value")
	private String defaultValue;
	
	private String key;
	
	public Text(String defaultValue, String key){
		this.defaultValue = defaultValue;
		this.key = key;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
}

/*
 * Holds an LTI consumer key, its shared secret, the tool consumer URL and a last-access date as a
 * BaseDTO. Each field is a plain reference set by the constructor or a setter with no checks, so
 * null is accepted for every one of them.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

public class LTIKeySecretDTO extends BaseDTO {

	private static final long serialVersionUID = -1128617792552329414L;
	
	private String consumerKey;
	private String sharedSecret;
	private String toolConsumerUrl;
	/**
	 * The setter keeps the same Date instance passed in, so later changes to that Date object show
	 * through this DTO.
	 */
	private Date lastAccessed;
	
	public LTIKeySecretDTO() {
		
		super();
	}
	
	public LTIKeySecretDTO(String consumerKey, String sharedSecret,	String toolConsumerUrl, Date lastAccessed) {

		super();
		this.consumerKey = consumerKey;
		this.sharedSecret = sharedSecret;
		this.setToolConsumerUrl(toolConsumerUrl);
		this.setLastAccessed(lastAccessed);
	}
	
	/**
	 * The id is fixed: setId discards its argument and getId always returns 0.
	 */
	@Override
	public void setId(long id) {
	}

	@Override
	public long getId() {
		return 0;
	}

	public String getConsumerKey() {
	
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
	
		this.consumerKey = consumerKey;
	}

	public String getSharedSecret() {
	
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
	
		this.sharedSecret = sharedSecret;
	}

	public String getToolConsumerUrl() {
	
		return toolConsumerUrl;
	}

	public void setToolConsumerUrl(String toolConsumerUrl) {
	
		this.toolConsumerUrl = toolConsumerUrl;
	}

	public Date getLastAccessed() {
	
		return lastAccessed;
	}

	public void setLastAccessed(Date lastAccessed) {
	
		this.lastAccessed = lastAccessed;
	}
}

/*
 * Supplies the version, identifiers, base URLs, shared secret, vendor and product details used to
 * describe a tool proxy.
 */
package com.tallezo.mapleta.lti.v2;

public interface ILTI2Config {	
	String getLtiVersion();
	
	String getGuid();
	
	String getBaseUrl();
	
	String getSecureBaseUrl();
	
	String getSharedSecret();
	
	String getVendorCode();
	
	String getVendorName();

	String getProductCode();
	
	String getProductName();
	
	String getProductVersion();
	
	String getProductDescription();
}

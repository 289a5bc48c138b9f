/*
 * Supplies fixed vendor, product and LTI version strings, and a base URL built from the server
 * address. getGuid and getSharedSecret return a new random UUID on every call, so a caller must
 * read each once and keep it.
 */
package com.tallezo.mapleta.lti.v2;

import com.tallezo.mapleta.gateway.GatewayService;

import java.util.UUID;

/**
 * Maple TA's configuration
 */
public class LTI2Config implements ILTI2Config
{
	
	
	public String getVendorCode() {
		return "MapleTA";
	}

	public String getVendorName() {
		return "tallezo.com";
	}
	
	public String getLtiVersion() {
		return "LTI-2p0";
	}

	public String getGuid() {
		return UUID.randomUUID().toString();
	}

	public String getBaseUrl() {
		return GatewayService.getServerURL().toExternalForm() + "lti/";
	}

	public String getSecureBaseUrl() {
		return null;
	}

	public String getSharedSecret() {
		return UUID.randomUUID().toString();
	}

	public String getProductCode() {
		return "MapleTA";
	}

	public String getProductName() {
		return "MapleTA";
	}

	public String getProductVersion() {
		return "";
	}

	public String getProductDescription() {
		return "MapleTA";
	}
}

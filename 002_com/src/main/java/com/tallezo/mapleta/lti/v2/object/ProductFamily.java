/*
 * Gson serializes the product family with the product code from the config and a vendor built from
 * that same config.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

/**
 * Product family: the configured product code and its vendor.
 */
public class ProductFamily {
	
	/**
	 * The product code is copied from the config when the object is built.
	 */
	@SerializedName("code")
	private String code;
	
	@SerializedName("vendor")
	private Vendor vendor;
	
	public ProductFamily(ILTI2Config conf){
		this.code = conf.getProductCode();
		this.vendor = new Vendor(conf);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}
	
}

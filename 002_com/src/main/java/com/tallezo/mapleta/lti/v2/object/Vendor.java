/*
 * Builds the vendor object from ILTI2Config: the code, name and description come from the config,
 * and timestamp records when the constructor ran. The fields code, description and timestamp have
 * no SerializedName, so Gson uses those field names as JSON keys.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;
import com.tallezo.mapleta.lti.v2.LTI2Config;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Vendor {

	public Vendor(ILTI2Config conf){
		
		this.code = conf.getVendorCode();
		this.vendorName = new Name(conf.getVendorName(), "product.vendor.name");
		this.description = new Text(conf.getVendorName(), "product.vendor.description");
		// The pattern XXX writes the zone offset in the default time zone as +hh:mm, or as Z when
		// the offset is zero.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		this.timestamp = sdf.format(new Date());
	}
	
	private String code;
	
	@SerializedName("vendor_name")
	private Name vendorName;
	
	private Text description;
	
	private String timestamp;
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public Name getVendorName() {
		return vendorName;
	}
	
	public void setVendorName(Name vendorName) {
		this.vendorName = vendorName;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}	
	
	/**
	 * Prints the timestamp of a vendor built with a new LTI2Config.
	 */
	public static void main(String arg[]) {
		Vendor vendor = new Vendor(new LTI2Config());
		System.out.println(vendor.getTimestamp());
	}

	public Text getDescription() {
		return description;
	}

	public void setDescription(Text description) {
		this.description = description;
	}
	
}

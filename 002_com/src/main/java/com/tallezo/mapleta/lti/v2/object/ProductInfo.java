/*
 * Builds the product information object from ILTI2Config, and Gson writes it under product_name,
 * description, product_version and product_family. The constructor reads the name, description and
 * version from the config and hands the config on to ProductFamily. The setters let callers
 * replace any part after construction.
 */
package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

public class ProductInfo {
	
	@SerializedName("product_name")
	private Name productName;
	
	@SerializedName("description")
	private Text description;
	
	@SerializedName("product_version")
	private String productVersion;
	
	@SerializedName("product_family")
	private ProductFamily productFamily;
	
	public ProductInfo(ILTI2Config conf){
		// The name and the description are each paired with a fixed key, product.name and
		// product.description, next to the configured text.
		this.productName = new Name(conf.getProductName(), "product.name");
		this.description = new Text(conf.getProductDescription(), "product.description");
		this.productVersion = conf.getProductVersion();
		this.productFamily = new ProductFamily(conf);
	}

	public Name getProductName() {
		return productName;
	}

	public void setProductName(Name productName) {
		this.productName = productName;
	}

	public Text getDescription() {
		return description;
	}

	public void setDescription(Text description) {
		this.description = description;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public ProductFamily getProductFamily() {
		return productFamily;
	}

	public void setProductFamily(ProductFamily productFamily) {
		this.productFamily = productFamily;
	}
	
}

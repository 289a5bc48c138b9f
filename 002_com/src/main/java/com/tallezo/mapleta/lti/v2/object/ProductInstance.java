package com.tallezo.mapleta.lti.v2.object;

import com.google.gson.annotations.SerializedName;
import com.tallezo.mapleta.lti.v2.ILTI2Config;

/**
 * One installed product: a GUID, drawn from the config when built, and the product details.
 */
public class ProductInstance {
	
	@SerializedName("guid")
	private String guid;
	
	@SerializedName("product_info")
	private ProductInfo productInfo;
	
	public ProductInstance(ILTI2Config conf){
		this.guid = conf.getGuid();
		this.productInfo = new ProductInfo(conf);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}
	
}

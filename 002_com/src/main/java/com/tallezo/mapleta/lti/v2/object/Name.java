/*
 * A Text subtype that adds nothing and passes its default value and key straight to Text.
 */
package com.tallezo.mapleta.lti.v2.object;

public class Name extends Text {

	public Name(String defaultValue, String key){
		super(defaultValue, key);
	}
	
}

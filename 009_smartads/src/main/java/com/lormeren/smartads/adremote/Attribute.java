/*
 * Name and value of one configuration parameter; both are set in the constructor, and the class
 * has no setters.
 */
package com.lormeren.smartads.adremote;

/**
 * A named configuration parameter, read through AdManager.getAttribute.
 */
public class Attribute {

	private String attribute;
	private String value;

	public Attribute(String attribute, String value) {
		this.attribute = attribute;
		this.value = value;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}
}

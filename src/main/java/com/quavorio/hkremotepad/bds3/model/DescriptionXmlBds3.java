/*
 * Holds the fields parsed from a device description. Each field starts as an empty string, so
 * getFirendName returns "" until setFirendName stores a value, and returns null only if null is
 * stored. Only the friendly name can be read back.
 */
package com.quavorio.hkremotepad.bds3.model;

/**
 * The fields of a device description XML that SaxParserDownXmlBds3 reads.
 */
public class DescriptionXmlBds3 {

	private String firendName = "";
	private String manufacturer = "";
	private String manufacturerURL = "";
	private String modelDescription = "";
	private String modelName = "";

	public String getFirendName() {
		return firendName;
	}

	public void setFirendName(String firendName) {
		this.firendName = firendName;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setManufacturerURL(String manufacturerURL) {
		this.manufacturerURL = manufacturerURL;
	}

	public void setModelDescription(String modelDescription) {
		this.modelDescription = modelDescription;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}

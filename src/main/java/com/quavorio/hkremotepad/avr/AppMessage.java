package com.quavorio.hkremotepad.avr;

import com.quavorio.hkremotepad.bds3.model.AppMessageBds3;
import com.quavorio.hkremotepad.bds3.tool.SaxParserDownXmlBds3;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * An SSDP reply, with the device's name and type added from its description XML.
 */
public class AppMessage extends AppMessageBds3 {

	public AppMessage(String string) {
		super(string);
	}

	/**
	 * Downloads the description XML at URL, so getURL must run first. A failed download or parse
	 * leaves fileName unchanged.
	 */
	public void getName() {
		try {
			fileName = new SaxParserDownXmlBds3(URL).parse().getFirendName();
		} catch (IOException e) {
			AVRHelp.LogE(TAG, "getName", e.toString());
		} catch (SAXException e) {
			AVRHelp.LogE(TAG, "getName", e.toString());
		}
	}

	/**
	 * A name containing "270" or "370" gives 2; any other name gives 1.
	 */
	public void getType() {
		type = fileName != null && (fileName.contains("270") || fileName.contains("370")) ? 2 : 1;
	}

	private static final String TAG = "AppMessage";
}

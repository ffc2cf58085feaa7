/*
 * Parses one multicast reply, split on CRLF, and keeps its whole USN and LOCATION header lines,
 * matched case-insensitively by the text up to the first colon. getURL, getUUID and getIP then
 * fill the public fields. getIP reads URL, so getURL must run before it.
 */
package com.quavorio.hkremotepad.bds3.model;

/**
 * @Description: 用来归档应用程序通过UDP组播收到的消息,例如收到的AVR主机应答消息的归档
 */
public class AppMessageBds3 {

	/** 组播接收到的消息 */
	private String string;
	/** 通过组播收到的location **/
	private String location = "";
	/** 通过组播收到的USN **/
	private String usn = "";

	public String URL = "";
	public String UUID = "";
	public String ipAddress = "";
	public String fileName = "";
	public int type = 0;

	public AppMessageBds3(String string) {
		this.string = string;
		splitString();
	}

	/**
	 * 过滤组播消息用
	 */
	private void splitString() {
		String[] temps = string.split("\r\n");
		String tempString = "";
		for (int i = 0; i < temps.length; i++) {
			tempString = temps[i];
			// A line without a colon gives an empty name here and is skipped.
			String fieldName = tempString.substring(0,
					tempString.indexOf(":") + 1).toLowerCase();
			if ("usn:".equals(fieldName.trim())) {
				usn = tempString;
				continue;
			}
			if ("location:".equals(fieldName.trim())) {
				location = tempString;
				continue;
			}
		}
	}

	public void getURL() {
		if (location.length() > 0) {
			URL = location.substring(location.indexOf(":") + 1).trim();
		}
	}

	public void getUUID() {
		if (usn.length() > 0) {
			String[] usnArray = usn.split(":");
			if (usnArray.length >= 3) {
				UUID = usnArray[2].trim();
			}
		}
	}

	public void getIP() {
		if (URL.length() > 0) {
			int index = URL.indexOf(":") + 1;
			String temp = URL.substring(index + 2);
			// The host ends at the port or, in a location without one, at the path.
			ipAddress = temp.split("[:/]", 2)[0];
		}
	}

}

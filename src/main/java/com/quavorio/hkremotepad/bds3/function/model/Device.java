package com.quavorio.hkremotepad.bds3.function.model;

/**
 * A device found on the network, or a demo entry whose ip is "demo".
 */
public class Device {

	public String uuid;
	public String ip;
	/** The name read from the device's description XML. */
	public String file;
	public int type;

	public Device(String uuid, String ip, String file, int type) {
		this.uuid = uuid;
		this.ip = ip;
		this.file = file;
		this.type = type;
	}

	/**
	 * The demo match ignores case, and ip must not be null. A null file yields an empty name.
	 */
	public String getDeviceName() {
		return ip.equalsIgnoreCase("demo") ? "BDS DEMO" : (file == null ? "" : file);
	}
}

package com.quavorio.hkremotepad.bds3.tool;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The connected BDS's last reported state, shared by the whole process. DeviceManager writes the
 * device's status replies here, and the remote screens read them to choose a command.
 */
public class Bds3State {

	/** This phone's own address, sent as the Host of every command. */
	public static String IP = "";

	public static boolean IS_POWER_ON = false;

	public static int VOLUME = 0;

	public static boolean IS_MUTE = false;

	public static String CURRENT_SOURCE = "";

	/** Compared with equalsIgnoreCase, so it is never null. */
	public static String PLAYBACK = "";

	/** The remote screens that are open. */
	public static List<Activity> activities = new ArrayList<Activity>();

	/**
	 * This phone's Wi-Fi address in dotted form, "0.0.0.0" when it has none.
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// The address comes as an int with its first byte lowest.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}

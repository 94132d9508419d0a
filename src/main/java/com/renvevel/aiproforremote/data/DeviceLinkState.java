package com.renvevel.aiproforremote.data;

/**
 * Which camera Wi-Fi the phone is on; DeviceWifiManager keeps it up to date.
 */
public class DeviceLinkState {

	private static final DeviceLinkState instance = new DeviceLinkState();

	private String mWifiSSID = "";

	public static DeviceLinkState getInstance() {
		return instance;
	}

	/** The camera Wi-Fi's name, or "" when the phone is on none. */
	public String getWifiSSID() {
		return mWifiSSID;
	}

	public void setWifiSSID(String ssid) {
		mWifiSSID = ssid;
	}
}

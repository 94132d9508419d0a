package com.renvevel.aiproforremote.data;

/**
 * One camera Wi-Fi network as the device list shows it.
 */
public class DeviceWifiState {
	public String mStrDeviceWifiName;
	/** Signal level in dBm. */
	public int mISingalLevel;
}

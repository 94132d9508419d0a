package com.renvevel.aiproforremote.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;

import java.lang.reflect.Method;

/**
 * The phone's own Wi-Fi hotspot.
 */
public class WifiApAdmin {

	private final WifiManager mWifiManager;

	public WifiApAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Turns the hotspot on or off; config null keeps the saved hotspot network. The platform keeps
	 * this call hidden, so it is made by reflection, and where the platform refuses it nothing
	 * changes.
	 */
	public void stratWifiAp(boolean enable, WifiConfiguration config) {
		try {
			Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(mWifiManager, config, enable);
		} catch (Exception e) {
			Application.Logd("WifiApAdmin", "hotspot not switched: " + e);
		}
	}
}

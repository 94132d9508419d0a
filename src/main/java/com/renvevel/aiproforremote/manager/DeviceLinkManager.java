package com.renvevel.aiproforremote.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;

import java.util.List;

/**
 * The camera Wi-Fi networks the phone has saved.
 */
public class DeviceLinkManager {

	private static final DeviceLinkManager instance = new DeviceLinkManager();

	public static DeviceLinkManager getInstance() {
		return instance;
	}

	/** After the camera's Wi-Fi got a new name and password, the saved network takes them too. */
	public void changeContent(String oldSSID, String oldPassword, String newSSID, String newPassword) {
		WifiManager wifiManager = (WifiManager) Application.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null)
			return;
		for (WifiConfiguration config : configs) {
			if (("\"" + oldSSID + "\"").equals(config.SSID)) {
				config.SSID = "\"" + newSSID + "\"";
				config.preSharedKey = "\"" + newPassword + "\"";
				wifiManager.updateNetwork(config);
			}
		}
	}
}

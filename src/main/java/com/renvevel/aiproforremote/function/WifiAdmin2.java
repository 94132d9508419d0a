package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;

/**
 * The phone's Wi-Fi link to the camera.
 */
public class WifiAdmin2 {

	private static final WifiAdmin2 instance = new WifiAdmin2();

	private WifiManager.WifiLock mWifiLock;

	public static WifiAdmin2 getInstance() {
		return instance;
	}

	/** Keeps the Wi-Fi radio fully awake while the app runs. */
	public void creatWifiLock() {
		if (mWifiLock != null)
			return;
		WifiManager wifiManager = (WifiManager) Application.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AiproForRemote");
		mWifiLock.acquire();
	}

	/** Whether the phone is on the camera's Wi-Fi. */
	public boolean isConnectedDVR(Context context) {
		return UtilAssist.isConnectedDVR(context);
	}
}

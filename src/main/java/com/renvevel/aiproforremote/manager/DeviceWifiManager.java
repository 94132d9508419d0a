/*
 * Keeps DeviceLinkState's camera SSID in step with the phone's Wi-Fi. onResume registers a
 * receiver for network state changes; each change re-checks the link, records the SSID or "", and
 * broadcasts wifi_open or wifi_close_state. onPause unregisters that receiver. Connect adds a WPA
 * network and switches to it, and stopConnect drops the current Wi-Fi link.
 */
package com.renvevel.aiproforremote.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;

/**
 * Follows the phone's Wi-Fi while the app has screens open, and joins or leaves camera networks.
 */
public class DeviceWifiManager {

	private static final DeviceWifiManager instance = new DeviceWifiManager();

	/**
	 * Non-null exactly while registered, so a second onResume does not register twice and onPause
	 * without onResume does nothing.
	 */
	private BroadcastReceiver mWifiReceiver;

	public static DeviceWifiManager getInstance() {
		return instance;
	}

	private WifiManager getWifiManager() {
		return (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void onResume() {
		if (mWifiReceiver != null)
			return;
		mWifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateDeviceWifiState();
			}
		};
		Application.getInstance().registerReceiver(mWifiReceiver,
				new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	public void onPause() {
		if (mWifiReceiver == null)
			return;
		Application.getInstance().unregisterReceiver(mWifiReceiver);
		// Cleared so the next onResume registers a fresh receiver.
		mWifiReceiver = null;
	}

	/** Records which camera Wi-Fi the phone is on and broadcasts wifi_open or wifi_close_state. */
	public void updateDeviceWifiState() {
		if (WifiAdmin2.getInstance().isConnectedDVR(Application.getInstance())) {
			DeviceLinkState.getInstance().setWifiSSID(
					UtilAssist.getWifiNameFromSSID(getWifiManager().getConnectionInfo().getSSID()));
			UtilAssist.Util_SendBroadCast("wifi_open");
		} else {
			DeviceLinkState.getInstance().setWifiSSID("");
			UtilAssist.Util_SendBroadCast("wifi_close_state");
		}
	}

	/** Joins the given WPA network. */
	public void Connect(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and passphrase in double quotes; an unquoted key would
		// be read as hex digits.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		WifiManager wifiManager = getWifiManager();
		// true asks Android to disable the other networks, so the phone moves to this one.
		wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
	}

	/** Leaves the camera's Wi-Fi. */
	public void stopConnect(Context context) {
		((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).disconnect();
	}
}

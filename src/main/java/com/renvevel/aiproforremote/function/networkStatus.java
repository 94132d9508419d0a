package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvevel.aiproforremote.app.Application;

/**
 * The phone's kind of network.
 */
public class networkStatus {

	/** 1 on Wi-Fi, 0 on any other network or none. */
	public int getNetStatus() {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}
}

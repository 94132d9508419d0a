package com.renvevel.aiproforremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 连接设备: hands on to the phone's Wi-Fi settings, where the camera's Wi-Fi is joined.
 */
public class LinkAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		finish();
	}
}

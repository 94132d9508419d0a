package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.SettingWifiSSIDOrPasswordTrace;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.widget.DeviceWifiBar;

/**
 * The camera's Wi-Fi name and password. Shows the name of the camera network the phone is on and
 * hands a new name and password to SettingWifiSSIDOrPasswordTrace; its "changewifiinfo_success"
 * or "changewifiinfo_failue" broadcast ends the change.
 */
public class DeviceSettingAct extends BaseActivity implements View.OnClickListener {

	private DeviceWifiBar wifiBar;
	private EditText etSsid;
	private EditText etPassword;
	private String oldSsid;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("changewifiinfo_success".equals(intent.getAction())) {
				Application.showToast(R.string.message_setting_succeed);
				// Joins the phone to the camera's network under its new name and password.
				SettingWifiSSIDOrPasswordTrace.getInstance().closeTrace();
				finish();
			} else if ("changewifiinfo_failue".equals(intent.getAction())) {
				Application.showToast(R.string.message_setting_failed);
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.act_device_setting;
	}

	@Override
	protected void initMember() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		oldSsid = UtilAssist.getWifiNameFromSSID(wifiManager.getConnectionInfo().getSSID());
	}

	@Override
	protected void findWidget() {
		wifiBar = (DeviceWifiBar) findViewById(R.id.device_setting_wifibar);
		etSsid = (EditText) findViewById(R.id.device_setting_et_ssid);
		etPassword = (EditText) findViewById(R.id.device_setting_et_password);
		findViewById(R.id.device_setting_btn_save).setOnClickListener(this);
	}

	@Override
	protected void initWidget() {
		wifiBar.setDeviceName(oldSsid);
		etSsid.setText(oldSsid);
	}

	@Override
	protected void initOther() {
		registerReceiver(receiver, IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_WIFICHANGETRACE), Application.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String ssid = etSsid.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (ssid.isEmpty()) {
			Application.showToast(R.string.device_wifi_name_empty);
			return;
		}
		if (!UtilAssist.checkPassword(password)) {
			Application.showToast(R.string.device_wifi_password_tip);
			return;
		}
		// The app does not keep the camera's current password, so none is passed as the old one.
		SettingWifiSSIDOrPasswordTrace.getInstance().startTrace(oldSsid, "", ssid, password);
	}
}

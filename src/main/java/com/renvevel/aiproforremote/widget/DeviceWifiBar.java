/*
 * Wraps the device_wifi_name layout and shows a device name in its single text view.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

public class DeviceWifiBar extends CustomGroupWidget{

	private TextView wifiName;
	public DeviceWifiBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public DeviceWifiBar(Context context) 
	{
		super(context);
	}
	@Override
	protected void findWidget() {
		wifiName		= (TextView) findViewById(R.id.devicefunctionbar_tv_devicename);
	}

	/**
	 * Needs findWidget to have run, because the text view is used without a null check.
	 */
	public void setDeviceName(String deviceName )
	{
		wifiName.setText(deviceName);		
	}

	@Override
	public Object getClassInstance() {
		return null;
	}

	@Override
	protected int getViewsId() {
		return R.layout.device_wifi_name;
	}

}

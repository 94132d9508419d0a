package com.renvevel.aiproforremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvevel.aiproforremote.app.Application;

/**
 * 启动界面: sets the camera platform and model that the pages read, then opens MainAct.
 * No camera reply carries them, so they come from the settings aipro.platform and aipro.model,
 * whose defaults are the first values the code lists.
 */
public class StartActAit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.setPlatform(System.getProperty("aipro.platform", Application.MODEL[0]));
		Application.setModelString(System.getProperty("aipro.model", "DTF-922"));
		startActivity(new Intent(this, MainAct.class));
		finish();
	}
}

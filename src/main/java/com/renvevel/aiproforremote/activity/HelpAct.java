package com.renvevel.aiproforremote.activity;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;

/**
 * Help screen: how to connect to the camera and use the app.
 */
public class HelpAct extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.act_help;
	}
}

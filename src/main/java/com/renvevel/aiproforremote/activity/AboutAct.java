/*
 * Shows a fixed layout in which only the version line is filled in.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.UtilAssist;

/**
 * About screen: the app's name and version.
 */
public class AboutAct extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.act_about;
	}

	/**
	 * The value of UtilAssist.getVersion() is formatted into the about_version string before it is
	 * set on the view.
	 */
	@Override
	protected void initWidget() {
		((TextView) findViewById(R.id.about_tv_version)).setText(getString(R.string.about_version, UtilAssist.getVersion()));
	}
}

/*
 * One callback per bar button; only onClickPauseOrPlay passes the clicked View.
 */
package com.renvevel.aiproforremote.appinterface;

import android.view.View;

/** Clicks of DeviceFunctionBar. */
public interface DeviceFunctionBarInterface {
	void onClickChangeDevice();

	void onClickFullScreen();

	void onClickPauseOrPlay(View v);

	void onClickSetting();

	void onClickPhotograph();

	void onClickDelete();

	void onClickPreview();

	void onClickStop();
}

/*
 * Builds one time string from the two pickers and sends it to the camera in a single GET, closing
 * the screen when the camera answers with success.
 */
package com.renvevel.aiproforremote.activity;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;

import org.apache.http.Header;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Sets the camera's date and time. The pickers open on the phone's clock; the chosen time is sent
 * in the form the live page uses for its clock sync ("year$month$day$hour$minute$second").
 */
public class AdjustTime extends BaseActivity implements View.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected int getContentViewId() {
		return R.layout.act_adjust_time;
	}

	@Override
	protected void findWidget() {
		datePicker = (DatePicker) findViewById(R.id.adjust_time_date);
		timePicker = (TimePicker) findViewById(R.id.adjust_time_time);
		findViewById(R.id.adjust_time_set).setOnClickListener(this);
	}

	@Override
	protected void initWidget() {
		// Only the picker's display changes; getCurrentHour reads 0 to 23 either way.
		timePicker.setIs24HourView(true);
	}

	@Override
	public void onClick(View v) {
		// DatePicker months count from 0, hence the + 1, and seconds are always sent as 0; nothing
		// is zero-padded, so the third month at 14:07 gives …$3$…$14$7$0.
		String time = "" + datePicker.getYear() + "$" + (datePicker.getMonth() + 1) + "$" + datePicker.getDayOfMonth()
				+ "$" + timePicker.getCurrentHour() + "$" + timePicker.getCurrentMinute() + "$" + 0;
		URL url = CameraCommand.commandCameraTimeSettingsUrl(time);
		// A null URL means no command could be built; nothing is sent and no toast appears.
		if (url == null) {
			return;
		}
		// Success shows a toast and closes the screen; failure only shows a toast, leaving the
		// pickers as they were for another try.
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				Application.showToast(R.string.message_setting_succeed);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}
}

/*
 * Asks the camera for its SD status and shows the values of the reply joined by " / ". No request
 * is sent when CameraCommand gives no URL. An unparsable reply or a failed request shows the same
 * toast.
 */
package com.renvevel.aiproforremote.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.UtilAssist;

import org.apache.http.Header;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The camera's SD card status: the '#'-separated values of its "Camera.Menu.SDStatus" reply.
 */
public class SDStatus extends BaseActivity {

	private TextView tvStatus;

	@Override
	protected int getContentViewId() {
		return R.layout.act_sd_status;
	}

	@Override
	protected void findWidget() {
		tvStatus = (TextView) findViewById(R.id.sd_status_tv);
	}

	@Override
	protected void initOther() {
		URL url = CameraCommand.commandGetSDStatus();
		// With no URL the screen stays blank, and no toast is shown.
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				// A null result means the "SDStatus" value could not be read from the reply.
				String[] status = UtilAssist.getSDStatus("SDStatus", responseString);
				if (status == null) {
					Application.showToast(R.string.tip_check_sd_failure);
					return;
				}
				// Values {"a","b"} display as "a / b".
				tvStatus.setText(TextUtils.join(" / ", status));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Application.showToast(R.string.tip_check_sd_failure);
			}
		});
	}
}

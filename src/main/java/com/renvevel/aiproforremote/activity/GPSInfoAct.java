/*
 * Sends one GET for the camera's GPSInfo property. It then takes the record that follows the key
 * in the reply and shows it parsed as fix state, speed, heading and latitude. A transport failure,
 * or a reply without a usable record, shows the same failure toast.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.data.GpsInfo;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.GpsInfoFromNetwork;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The camera's GPS state: asks the camera for its GPS record (a comma-separated line led by 'A'
 * for a fix or 'V' for none), parses it with GpsInfoFromNetwork and shows fix, speed, heading and
 * latitude.
 */
public class GPSInfoAct extends BaseActivity {

	/**
	 * Prefix that marks the record in the reply; its length is skipped to reach the value.
	 */
	private static final String KEY = "Camera.Menu.GPSInfo=";
	private TextView tvInfo;

	@Override
	protected int getContentViewId() {
		return R.layout.act_gps_info;
	}

	@Override
	protected void findWidget() {
		tvInfo = (TextView) findViewById(R.id.gps_info_tv);
	}

	@Override
	protected void initOther() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.GPSInfo";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				int start = responseString.indexOf(KEY);
				// Value runs to the first newline and is trimmed. A missing key gives "", and so
				// does "...GPSInfo=\n".
				String record = start < 0 ? "" : responseString.substring(start + KEY.length()).split("\n", 2)[0].trim();
				if (record.isEmpty()) {
					Application.showToast(R.string.gps_read_failed);
					return;
				}
				GpsInfo gps = GpsInfoFromNetwork.getInstance().parseGPSInfoStr(record);
				// The format string gets four arguments in order: fix text, speed, angle and
				// latitude.
				tvInfo.setText(getString(R.string.gps_info, getString(gps.valid ? R.string.gps_fixed : R.string.gps_not_fixed),
						String.valueOf(gps.speed), String.valueOf(gps.angle), String.valueOf(gps.latitude)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Application.showToast(R.string.gps_read_failed);
			}
		});
	}
}

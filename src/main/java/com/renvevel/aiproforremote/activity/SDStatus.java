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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The camera's SD card status: every "Camera.Menu.<key>=<value>#<value>…" line of the camera's
 * SD status reply, one line per key with its values.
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
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				StringBuilder status = new StringBuilder();
				Matcher matcher = Pattern.compile("Camera\\.Menu\\.([\\w.]+)=").matcher(responseString);
				while (matcher.find()) {
					status.append(matcher.group(1)).append(": ")
							.append(TextUtils.join(" / ", UtilAssist.getSDStatus(matcher.group(1), responseString)))
							.append('\n');
				}
				tvStatus.setText(status);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Application.showToast(R.string.tip_check_sd_failure);
			}
		});
	}
}

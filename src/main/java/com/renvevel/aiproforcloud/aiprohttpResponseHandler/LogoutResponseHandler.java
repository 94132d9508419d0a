package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.renvevel.aiproforremote.app.Application;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * A one-byte body is the logout reply. Any byte except 0xFF, which is -1 as a signed byte, counts
 * as success.
 */
public abstract class LogoutResponseHandler extends AsyncHttpResponseHandler {

	public static final int FAILURE = -1;
	public static final int LENGTH_ONE = 1;
	public static final int INDEX_ZERO = 0;

	public void Logd(String message) {
		Application.Logd(getClass().getCanonicalName(), message);
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
		Logd("150304 - onFailure - arg2 = " + arg2);

		onFailure();
	}

	public void onFailure() {
		// Use Default Implement
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
		Logd("150304 - onSuccess - arg2 = " + arg2);

		// Bodies of any other length call neither onSuccess() nor onFailure().
		if (arg2.length == LENGTH_ONE) {
			if (arg2[INDEX_ZERO] != FAILURE) {
				onSuccess();
			} else {
				Logd("150305 - arg2[INDEX_ZERO] = "
						+ arg2[INDEX_ZERO] + " " + ((int)arg2[INDEX_ZERO]));
				onFailure();
			}
		}
	}

	public abstract void onSuccess();

}

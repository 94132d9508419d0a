/*
 * Reads a one-byte logout reply and calls the subclass's onSuccess unless that byte is -1. In that
 * case the overridable onFailure hook runs, as it also does for transport failures.
 */
package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.renvevel.aiproforremote.app.Application;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class LogoutResponseHandler extends AsyncHttpResponseHandler {

	public static final int FAILURE = -1;
	public static final int LENGTH_ONE = 1;
	public static final int INDEX_ZERO = 0;

	public void Logd(String message) {
		Application.Logd(getClass().getCanonicalName(), message);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Logd("150304 - onFailure - responseBody = " + responseBody);

		onFailure();
	}

	public void onFailure() {
		// Use Default Implement
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Logd("150304 - onSuccess - responseBody = " + responseBody);

		// Bodies of any other length call neither callback.
		if (responseBody.length == LENGTH_ONE) {
			// The byte is sign-extended before the comparison, so a body of 0xFF equals -1 and
			// counts as failure, while 0x00 or 0x01 count as success.
			if (responseBody[INDEX_ZERO] != FAILURE) {
				onSuccess();
			} else {
				Logd("150305 - responseBody[INDEX_ZERO] = "
						+ responseBody[INDEX_ZERO] + " " + ((int)responseBody[INDEX_ZERO]));
				onFailure();
			}
		}
	}

	public abstract void onSuccess();

}

/*
 * Parses a successful text reply as JSON into a DrivingResourceReturn through GsonDeal; failed
 * requests reach an empty onFailure, so nothing is reported for them.
 */
package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.renvevel.aiproforcloud.jsonobject.DrivingResourceReturn;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class GetDrivingResourceHandler extends TextHttpResponseHandler {

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		DrivingResourceReturn drr = GsonDeal.jsonObjectFromString(responseString, DrivingResourceReturn.class);
	}

}

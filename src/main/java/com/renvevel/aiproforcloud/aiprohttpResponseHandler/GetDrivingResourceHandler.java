package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.renvevel.aiproforcloud.jsonobject.DrivingResourceReturn;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Reads the response body as JSON text and parses it into a DrivingResourceReturn through
 * GsonDeal.
 */
public class GetDrivingResourceHandler extends TextHttpResponseHandler {

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		DrivingResourceReturn drr = (DrivingResourceReturn) GsonDeal.jsonObjectFromString(arg2, DrivingResourceReturn.class);
	}

}

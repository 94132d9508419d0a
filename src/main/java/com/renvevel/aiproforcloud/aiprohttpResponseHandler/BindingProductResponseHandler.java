/*
 * Turns a one-byte reply to a product binding request into a state code for the subclass's
 * onBindingState. Transport failures go to a no-argument onFailure hook that subclasses may
 * override.
 */
package com.renvevel.aiproforcloud.aiprohttpResponseHandler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BindingProductResponseHandler extends AsyncHttpResponseHandler {
	
	public static final int BINDING_SUCCESS = 0;
	public static final int BINDING_FAILURE = 1;
	public static final int BINDINT_HAS_EXIST = 2;
	public static final int BINDINT_PRODUCT_NOEXIST = 3;
	public static final int UNBINDING_SUCCESS = 0;
	public static final int UNBINDING_FAILURE = 1;
	public static final int UNBINDING_NO_BINDING = 2;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Only a single ASCII digit is decoded; an empty or longer body reports UNBINDING_FAILURE.
		if (responseBody.length == 1) {
			switch (responseBody[0]) {
			// Both '0' and unknown digits yield UNBINDING_FAILURE, whose value 1 equals
			// BINDING_FAILURE.
			case '0':
				onBindingState(UNBINDING_FAILURE);
				break;
			case '1':
				onBindingState(BINDING_SUCCESS);
				break;
			case '2':
				onBindingState(BINDINT_HAS_EXIST);
				break;
			case '3':
				onBindingState(BINDINT_PRODUCT_NOEXIST);
				break;
			default:
				onBindingState(UNBINDING_FAILURE);
				break;
			}
		} else {
			onBindingState(UNBINDING_FAILURE);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure();
	}
	
	public abstract void onBindingState(int state);
	
	public void onFailure() {
		//Use Default Implement
	}

}

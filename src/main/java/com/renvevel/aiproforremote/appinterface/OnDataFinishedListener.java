package com.renvevel.aiproforremote.appinterface;

/** Result of a camera request, called back on the UI thread. */
public interface OnDataFinishedListener {
	void onDataSuccessfully(Object data);

	void onDataFailed();
}

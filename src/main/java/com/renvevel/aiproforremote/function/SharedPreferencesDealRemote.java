/*
 * Adds string values to the boolean store, in the private preferences file
 * "SharedPreferencesDealRemote". Only getInstance(Context) creates the instance; the no-argument
 * getInstance returns null until that call has happened.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;

/** The store of the camera's settings and state; getInstance(Context) opens it at start. */
public class SharedPreferencesDealRemote extends SharedPreferencesDeal {

	static SharedPreferencesDealRemote instance;

	SharedPreferencesDealRemote(Context context) {
		super(context, "SharedPreferencesDealRemote");
	}

	public static SharedPreferencesDealRemote getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the instance holds no activity.
			instance = new SharedPreferencesDealRemote(context.getApplicationContext());
		}
		return instance;
	}

	public static SharedPreferencesDealRemote getInstance() {
		return instance;
	}

	public String getKeyValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setKeyValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}

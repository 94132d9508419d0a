package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevel.aiproforremote.app.Application;

/** The app's local settings store. */
public class SharedPreferencesDeal {

	static SharedPreferencesDeal instance;
	SharedPreferences sp;

	SharedPreferencesDeal(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDeal getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesDeal(Application.getInstance(), "SharedPreferencesDeal");
		}
		return instance;
	}

	public boolean getKeyValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setKeyValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}

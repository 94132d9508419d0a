package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

/** A named settings store's boolean values; SharedPreferencesDealRemote is the store the app opens. */
public class SharedPreferencesDeal {

	SharedPreferences sp;

	SharedPreferencesDeal(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getKeyValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setKeyValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}

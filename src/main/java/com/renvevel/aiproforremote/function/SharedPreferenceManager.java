/*
 * Stores one integer, the default play device number, in the private preferences file
 * "SharedPreferenceManager"; the first getInstance call creates the instance and opens that file
 * through the Application.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevel.aiproforremote.app.Application;

/** Remembers the cloud device that plays by default. */
public class SharedPreferenceManager {

	static final String DEFAULT_PLAY_PRODUCT_NUMBER = "default_play_product_number";
	static SharedPreferenceManager instance;
	SharedPreferences sp;

	public static SharedPreferenceManager getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceManager();
			instance.sp = Application.getInstance().getSharedPreferences("SharedPreferenceManager", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public void recordDefaultPlayProductNumber(int number) {
		// apply writes to disk in the background, but a read right after already sees the new
		// value.
		sp.edit().putInt(DEFAULT_PLAY_PRODUCT_NUMBER, number).apply();
	}

	public int getDefaultPlayProductNumber() {
		// -1 when no number was ever recorded.
		return sp.getInt(DEFAULT_PLAY_PRODUCT_NUMBER, -1);
	}
}

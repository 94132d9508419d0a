package com.renvevel.aiproforremote.util;

import android.content.Context;

/** The app's own identity, as FileProvider authorities are built from it. */
public class AppVersionUtil {

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
}

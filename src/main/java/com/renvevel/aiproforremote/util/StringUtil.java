package com.renvevel.aiproforremote.util;

import com.renvevel.aiproforremote.fragment.SettingFragment;

public class StringUtil {

	/** Strips spaces, tabs and line ends; the rule is SettingFragment's. */
	public static String replaceBlank(String str) {
		return SettingFragment.replaceBlank(str);
	}
}

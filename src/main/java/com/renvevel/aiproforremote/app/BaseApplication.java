package com.renvevel.aiproforremote.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the process Application: runs initMember() then init() at start, and keeps the stack of
 * live activities that BaseActivity adds to and removes from.
 */
public class BaseApplication extends android.app.Application {

	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		initMember();
		init();
	}

	void initMember() {
	}

	void init() {
	}

	/** 第一个界面打开时调用 */
	public void addFirstActivity() {
	}

	/** 最后一个界面关闭时调用 */
	public void callActivityEmpty() {
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
		if (activityList.size() == 1) {
			addFirstActivity();
		}
	}

	/** Removes this activity, by identity, when it is still on the stack. */
	public void removeActivity(Activity activity) {
		if (activityList.remove(activity) && activityList.isEmpty()) {
			callActivityEmpty();
		}
	}

	public void deleteLastActivity() {
		if (!activityList.isEmpty()) {
			removeActivity(activityList.get(activityList.size() - 1));
		}
	}

	public Activity getLastActivity() {
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	/** The full class name, e.g. com.renvevel.aiproforremote.activity.MainAct. */
	public String getLastActivityName() {
		Activity activity = getLastActivity();
		return activity == null ? "" : activity.getClass().getName();
	}

	public void Logd(String msg) {
		Logd(getClass().getCanonicalName(), msg);
	}

	public static void Logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, msg);
	}
}

/*
 * One shared instance collects Handler objects in a list; each addHanlder call appends, so a
 * handler added twice is kept twice.
 */
package com.renvevel.aiproforremote.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the handlers that screens hand in.
 */
public class ManagerHandler {

	private static final ManagerHandler instance = new ManagerHandler();

	private final List<Handler> mHandlers = new ArrayList<Handler>();

	public static ManagerHandler getManagerHandler() {
		return instance;
	}

	public void addHanlder(Handler handler) {
		mHandlers.add(handler);
	}
}

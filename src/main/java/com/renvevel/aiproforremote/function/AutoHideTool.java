/*
 * Hides a view after a delay by posting a message to a Handler whose handleMessage sets the view
 * to GONE. viewToShow and showDelay remove any pending hide before posting a new one, so at most
 * one is queued and the delay restarts from the latest call. viewToHide and viewShowAlway cancel
 * it.
 */
package com.renvevel.aiproforremote.function;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvevel.aiproforremote.app.Application;

public class AutoHideTool
{
	static final String TAG                  = "Aipro-AutoHideTool";
	static final int    MSG_AUTOHIDE         = 1;
	/**
	 * Four seconds, used by the one-argument constructor.
	 */
	static final int    DEFAULT_AUTO_HIDE_TIME = (4 * 1000);

	int mAutoHideTime;

	View mView;

	AutoHideHandler mAutoHideHandler;

	public void Logd(String string)
	{
		Application.Logd(TAG, string);
	}

	/**
	 * Starts the countdown at once only if the view is already visible; the two-argument
	 * constructor schedules nothing until a show call.
	 */
	public AutoHideTool(View v)
	{
		mView = v;
		mAutoHideTime = DEFAULT_AUTO_HIDE_TIME;
		initMember();

		// must after initMember
		if(v.getVisibility() == View.VISIBLE) {
			Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
			mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
		}
	}

	public AutoHideTool(View v, int iAutoHideTime)
	{
		mView = v;
		mAutoHideTime = iAutoHideTime;
		initMember();
	}

	public void initMember()
	{
		// The no-argument Handler binds to the constructing thread's Looper, so the tool must be
		// built on a thread that has one, normally the UI thread.
		mAutoHideHandler = new AutoHideHandler();
	}

	public void viewToHide()
	{
		mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
		mView.setVisibility(View.GONE);
	}

	public void viewShowAlway()
	{
		mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
		mView.setVisibility(View.VISIBLE);
	}

	public void viewToShow()
	{
		mView.setVisibility(View.VISIBLE);

		mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
		Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
		mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
	}

	/**
	 * Returns true when the view is now shown and false when hidden; a newly shown view gets a
	 * fresh timer.
	 */
	public boolean viewShowStateChange()
	{
		if(mView.getVisibility() == View.VISIBLE) {
			viewToHide();
			return false;
		} else {
			viewToShow();
			return true;
		}
	}

	public void showDelay()
	{
		mAutoHideHandler.removeMessages(MSG_AUTOHIDE);
		Message msg = mAutoHideHandler.obtainMessage(MSG_AUTOHIDE);
		mAutoHideHandler.sendMessageDelayed(msg, mAutoHideTime);
	}

	class AutoHideHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_AUTOHIDE)
				mView.setVisibility(View.GONE);

			super.handleMessage(msg);
		}
	}
}

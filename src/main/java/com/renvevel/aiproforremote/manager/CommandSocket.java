package com.renvevel.aiproforremote.manager;

import android.os.Handler;
import android.os.Looper;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * The channel camera commands go through: one thread, so they reach the camera one at a time and
 * in order, while CommandControl tells that one is in flight.
 */
public class CommandSocket {

	private static final CommandSocket instance = new CommandSocket();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;

	public static CommandSocket getInstance() {
		return instance;
	}

	public void Logd(String msg) {
		Application.Logd(getClass().getCanonicalName(), msg);
	}

	public synchronized void init() {
		if (mExecutor == null)
			mExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Sends the command; listener (may be null) hears on the UI thread whether the camera answered
	 * OK, with the reply text.
	 */
	public void send(final URL url, final OnDataFinishedListener listener) {
		init();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CommandControl.getInstance().setMsgSending(true);
				final String reply = url == null ? null : CameraCommand.sendRequest(url);
				CommandControl.getInstance().setMsgSending(false);
				Logd("command " + url + " -> " + reply);
				if (listener == null)
					return;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (reply != null && reply.contains("OK"))
							listener.onDataSuccessfully(reply);
						else
							listener.onDataFailed();
					}
				});
			}
		});
	}
}

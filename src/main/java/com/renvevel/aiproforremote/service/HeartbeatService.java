/*
 * Polls the camera's record status on a Timer thread, first five seconds after creation and then
 * every five seconds, until the service is destroyed. A beat is skipped when there is no status
 * URL, the phone is not on the camera's Wi-Fi, or the reply lacks the record key. The first status
 * read always counts as a change, because the last status starts as null.
 */
package com.renvevel.aiproforremote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Runs while the app is in the foreground: every few seconds it reads the camera's record state
 * into Application.mRecordStatus, and a change is broadcast as recording or stop_recording.
 */
public class HeartbeatService extends Service {

	/**
	 * Used both as the first delay and as the gap between beats, in milliseconds.
	 */
	private static final int PERIOD = 5000;
	private static final String RECORD_KEY = "Camera.Preview.MJPEG.status.record=";

	private Timer mTimer;
	private String mLastStatus;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so no binder is offered.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				beat();
			}
		}, PERIOD, PERIOD);
	}

	@Override
	public void onDestroy() {
		// Stops future beats; a beat that is already running still finishes.
		mTimer.cancel();
		super.onDestroy();
	}

	private void beat() {
		URL url = CameraCommand.commandRecordStatusUrl();
		if (url == null || !WifiAdmin2.getInstance().isConnectedDVR(this))
			return;
		String reply = CameraCommand.sendRequest(url);
		if (reply == null || !reply.contains(RECORD_KEY))
			return;
		// For a reply of "...record=Recording\nnext", the first split keeps the text after the key
		// and the second keeps only "Recording".
		String status = reply.split(RECORD_KEY)[1].split("\n")[0];
		Application.mRecordStatus = status;
		if (!status.equals(mLastStatus)) {
			mLastStatus = status;
			// Only the exact text Recording broadcasts recording; any other status text broadcasts
			// stop_recording.
			UtilAssist.Util_SendBroadCast(status.equals("Recording") ? "recording" : "stop_recording");
		}
	}
}

package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.service.HeartbeatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The camera's record state, and whether the phone is on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class CameraStatusTest {

	@Before
	public void setUp() {
		StandIns.up();
	}

	/** The record command toggles, so GetRecordStatus sends it only when the state differs. */
	@Test
	public void recordingStartsAndStopsOnlyWhenNeeded() {
		status(2);
		assertEquals("Standby", status(0));
		assertEquals("Standby", status(2));
		assertEquals("Standby", status(1));
		assertEquals("Recording", status(1));
		assertEquals("Recording", status(0));
	}

	@Test
	public void heartbeatReportsTheRecordState() {
		final List<String> heard = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("recording");
		filter.addAction("stop_recording");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
		status(2);
		Application.mRecordStatus = "";
		ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
		try {
			waitFor(() -> !heard.isEmpty(), 8000);
			assertEquals("stop_recording", heard.get(0));
			assertEquals("Standby", Application.mRecordStatus);
		} finally {
			heartbeat.destroy();
			status(1);
		}
	}

	@Test
	public void connectedOnlyOnTheCamerasWifi() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(WifiAdmin2.getInstance().isConnectedDVR(context));
		StandIns.leaveCameraWifi();
		assertFalse(WifiAdmin2.getInstance().isConnectedDVR(context));
	}

	/** Runs GetRecordStatus with the operation and returns the status it read. */
	private static String status(int operation) {
		Application.mRecordStatus = "";
		GetRecordStatus task = new GetRecordStatus(operation);
		task.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000);
		return Application.mRecordStatus;
	}

	static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

/*
 * Checks three behaviours: what GetRecordStatus reads and leaves as the camera's record state,
 * what HeartbeatService reports for it, and whether WifiAdmin2 reports the phone as connected to
 * the camera's Wi-Fi. Each record test runs GetRecordStatus through the status helper, which
 * clears Application.mRecordStatus, runs the task to completion and returns what the task wrote
 * there. The tests share the camera's record state, so each one leaves it as the next expects.
 */
package com.renvevel.aiproforremote.function;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.service.HeartbeatService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The camera's record state, and whether the phone is on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class CameraStatusTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/** The record command toggles, so GetRecordStatus sends it only when the state differs. */
	@Test
	public void recordingStartsAndStopsOnlyWhenNeeded() {
		// Operation 2 first puts the camera in a known stopped state. Each returned value is the
		// state the previous run left behind. Op 0 and op 2 both leave Standby. The first op 1
		// starts recording, which the next call reads as Recording. The second op 1 does not
		// toggle it back off.
		status(2);
		assertEquals("Standby", status(0));
		assertEquals("Standby", status(2));
		assertEquals("Standby", status(1));
		assertEquals("Recording", status(1));
		assertEquals("Recording", status(0));
	}

	@Test
	public void heartbeatReportsTheRecordState() {
		List<Intent> heard = StandIns.heard("recording", "stop_recording");
		status(2);
		// Cleared so that the assertion below proves the heartbeat wrote "Standby" itself, rather
		// than the value surviving from status(2).
		Application.mRecordStatus = "";
		ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
		try {
			// The heartbeat works asynchronously, so the test waits until one of the two
			// listened-for actions has arrived before reading the list.
			waitFor("the record state", () -> !heard.isEmpty());
			assertEquals("stop_recording", heard.get(0).getAction());
			assertEquals("Standby", Application.mRecordStatus);
		} finally {
			// The service is destroyed first, then operation 1, which per the first test starts
			// recording when stopped, puts the shared record state back.
			heartbeat.destroy();
			status(1);
		}
	}

	@Test
	public void connectedOnlyOnTheCamerasWifi() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(WifiAdmin2.getInstance().isConnectedDVR(context));
		// The same call flips from true to false once only the Wi-Fi changes.
		StandIns.leaveCameraWifi();
		assertFalse(WifiAdmin2.getInstance().isConnectedDVR(context));
	}

	/** Runs GetRecordStatus with the operation and returns the status it read. */
	private static String status(int operation) {
		// Reset so that the returned value can only come from this run.
		Application.mRecordStatus = "";
		GetRecordStatus task = new GetRecordStatus(operation);
		task.execute();
		// AsyncTask reports FINISHED only after onPostExecute has run, so anything the task writes
		// there is visible once this returns.
		waitFor("GetRecordStatus", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		return Application.mRecordStatus;
	}
}

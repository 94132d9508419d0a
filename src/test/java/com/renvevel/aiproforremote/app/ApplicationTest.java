/*
 * Checks which live RTSP URL the app takes for each stream kind the camera reports, through a
 * helper that sets the kind and returns the chosen URL. Kinds 1, 2, 3 and 4 give av1, av2, v1 and
 * av4, and a kind that cannot be parsed keeps the previous URL.
 */
package com.renvevel.aiproforremote.app;

import static com.renvevel.aiproforremote.fragment.StreamPlayerFragmentTest.chooseStream;
import static org.junit.Assert.assertEquals;

import com.renvevel.aiproforremote.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GetRTPS_AV1: the live stream URL chosen from the camera's Camera.Preview.RTSP.av. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	@After
	public void tearDown() throws Exception {
		// Restores kind 4 so that later tests start from the av4 stream.
		chooseStream("4");
	}

	@Test
	public void streamKindChoosesTheStreamUrl() throws Exception {
		String camera = "rtsp://" + Application.DVR_IP;
		assertEquals(camera + "/liveRTSP/av1", chooseStream("1"));
		assertEquals(camera + "/liveRTSP/av2", chooseStream("2"));
		assertEquals(camera + "/liveRTSP/v1", chooseStream("3"));
		assertEquals(camera + "/liveRTSP/av4", chooseStream("4"));
	}

	@Test
	public void unreadableStreamKindKeepsTheUrl() throws Exception {
		String before = chooseStream("2");
		assertEquals(before, chooseStream("H264"));
	}
}

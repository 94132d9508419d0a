package com.renvevel.aiproforremote.fragment;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The bottom bar's storage page shows the camera's SD space by kind. */
@RunWith(RobolectricTestRunner.class)
public class ProFileFragmentTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/**
	 * Values of up to eight digits are shown in MB with one decimal and longer ones in GB with
	 * two, so "52428800" gives 50.0MB and "1073741824" gives 1.00GB.
	 */
	static String mb(String bytes) {
		float b = Float.parseFloat(bytes);
		return bytes.length() <= 8 ? String.format("%.1fMB", b / 1024 / 1024) : String.format("%.2fGB", b / 1024 / 1024 / 1024);
	}

	@Test
	public void storagePageShowsTheCamerasSpace() throws Exception {
		MainAct act = StandIns.launch().get();
		act.findViewById(R.id.fragment_item_brower).performClick();

		String reply;
		try (InputStream in = new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=DBFileSize").openStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Strips each line's text up to and including its first '=', leaving one value per line in
		// reply order.
		String[] v = reply.replaceAll("(?m)^[^=\\n]*=", "").split("\n");
		TextView normal = act.findViewById(R.id.normal_space);
		StandIns.waitFor("space", () -> normal.getText().length() > 0);
		// Entries 3 to 6 are expected on the normal, events, parking and photo fields, in that
		// order.
		assertEquals(mb(v[3]) + " " + mb(v[4]) + " " + mb(v[5]) + " " + mb(v[6]), normal.getText() + " "
				+ ((TextView) act.findViewById(R.id.events_space)).getText() + " " + ((TextView) act.findViewById(R.id.parking_space)).getText()
				+ " " + ((TextView) act.findViewById(R.id.photo_space)).getText());
		// Entry 2 is the total; only the end of the line is compared, so the free space shown
		// before it is not checked.
		assertTrue(((TextView) act.findViewById(R.id.total_space)).getText().toString().endsWith("GB /" + mb(v[2]) + " (可用 / 总容量)"));
	}
}

package com.renvevel.aiproforremote.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.StartActAit;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/** A camera setting read and changed from the settings page; the live page sets the camera's clock. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest {

	private MainAct main;

	@Before
	public void setUp() {
		StandIns.up();
	}

	private void openMain() {
		StartActAit start = Robolectric.buildActivity(StartActAit.class).create().get();
		main = Robolectric.buildActivity(MainAct.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	@Test
	public void settingsPageShowsAndChangesTheGSensor() throws Exception {
		camera("action=set&property=GSensor&value=LEVEL2");
		openMain();
		main.findViewById(R.id.fragment_item_setting).performClick();
		SettingFragment settings = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SettingFragment)
				settings = (SettingFragment) f;
		final RadioGroup gsensor = settings.getView().findViewById(R.id.rg_gsensor);
		waitFor(() -> gsensor.getCheckedRadioButtonId() == R.id.rb_gsensor2);

		gsensor.check(R.id.rb_gsensor3);
		waitFor(() -> camera("action=get&property=Camera.Menu.GSensor").contains("=LEVEL4"));
	}

	@Test
	public void livePageSetsTheCameraClock() {
		camera("action=set&property=TimeSettings&value=2001$1$1$0$0$0");
		openMain();
		final String year = "=" + Calendar.getInstance().get(Calendar.YEAR) + "$";
		waitFor(() -> camera("action=get&property=TimeSettings").contains(year));
	}

	/** The camera's reply to a CGI query, asked directly. */
	private static String camera(String query) {
		try {
			return CameraCommand.sendRequest(new URL("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?" + query));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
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

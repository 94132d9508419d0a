/*
 * Builds each screen that the settings page or the product page opens, and checks what it sends to
 * the camera, read back with SettingFragmentTest.camera, or the text it shows. The GPS test turns
 * the camera's module off and turns it back on in a finally block, so later tests see it on.
 */
package com.renvevel.aiproforremote.activity;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static com.renvevel.aiproforremote.fragment.SettingFragmentTest.camera;
import static com.renvevel.aiproforremote.fragment.SettingFragmentTest.toasted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The screens the settings page (and the product page, for the manual) open. */
@RunWith(RobolectricTestRunner.class)
public class SettingSubScreensTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void adjustTimeSetsCameraClock() throws Exception {
		AdjustTime a = Robolectric.buildActivity(AdjustTime.class).setup().get();
		DatePicker date = (DatePicker) a.findViewById(R.id.adjust_time_date);
		TimePicker time = (TimePicker) a.findViewById(R.id.adjust_time_time);
		// Set sends the pickers' current values unchanged, so the expected text is built from them
		// after the screen closes.
		a.findViewById(R.id.adjust_time_set).performClick();
		waitFor("the screen closes", a::isFinishing);
		// Fields are joined with "$" and the seconds go out as 0. DatePicker months count from 0,
		// so the month is shifted by one and January goes out as 1.
		assertEquals(date.getYear() + "$" + (date.getMonth() + 1) + "$" + date.getDayOfMonth() + "$" + time.getHour()
				+ "$" + time.getMinute() + "$0", camera("TimeSettings"));
	}

	@Test
	public void sdStatusShowsCard() throws Exception {
		SDStatus a = Robolectric.buildActivity(SDStatus.class).setup().get();
		// The camera separates the card's fields with "#", and the screen shows them split by " /
		// ".
		String card = camera("Camera.Menu.SDStatus").replace("#", " / ");
		waitFor("the card's status", () -> text(a, R.id.sd_status_tv).equals(card));
	}

	/** A record shows its fix; an empty record (no GPS module) the failure toast. */
	@Test
	public void gpsInfoShowsFix() throws Exception {
		GPSInfoAct a = Robolectric.buildActivity(GPSInfoAct.class).setup().get();
		// With the module present, the text must include the not-fixed message.
		waitFor("the GPS state", () -> text(a, R.id.gps_info_tv).contains(a.getString(R.string.gps_not_fixed)));

		// Restored in finally, so a failing wait still leaves the shared camera with its GPS
		// module for later tests.
		StandIns.camera.gpsModule = false;
		try {
			GPSInfoAct empty = Robolectric.buildActivity(GPSInfoAct.class).setup().get();
			waitFor("the failure toast", () -> toasted(R.string.gps_read_failed));
			// Without a record, the text stays at the waiting message.
			assertEquals(empty.getString(R.string.tip_wait), text(empty, R.id.gps_info_tv));
		} finally {
			StandIns.camera.gpsModule = true;
		}
	}

	@Test
	public void wifiSettingReachesCamera() throws Exception {
		DeviceSettingAct a = Robolectric.buildActivity(DeviceSettingAct.class).setup().get();
		((EditText) a.findViewById(R.id.device_setting_et_ssid)).setText("CARDV-T7");
		((EditText) a.findViewById(R.id.device_setting_et_password)).setText("87654321");
		a.findViewById(R.id.device_setting_btn_save).performClick();
		waitFor("the screen closes", a::isFinishing);
		assertEquals("CARDV-T7", camera("Net.WIFI_AP.SSID"));
		assertEquals("87654321", camera("Net.WIFI_AP.CryptoKey"));
	}

	@Test
	public void aboutAndHelpShowTheirText() {
		AboutAct a = Robolectric.buildActivity(AboutAct.class).setup().get();
		// The version text is the string resource formatted with "1.0".
		assertEquals(a.getString(R.string.about_version, "1.0"), text(a, R.id.about_tv_version));
		HelpAct h = Robolectric.buildActivity(HelpAct.class).setup().get();
		// The help text is the first child of the scroll view, which is itself the first child of
		// the content view.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(h.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void manualOpensInWebView() throws Exception {
		MainAct main = StandIns.launch().get();
		// The manual is reached through the product page's tab.
		main.findViewById(R.id.fragment_item_brower).performClick();
		main.findViewById(R.id.manual).performClick();
		Intent manual = shadowOf(main).getNextStartedActivity();
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, manual).setup().get();
		String url = manual.getStringExtra("intent-extra_PDF_URI");
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview_wv)).getLastLoadedUrl());
		try (InputStream pdf = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertEquals("%PDF", new String(pdf.readNBytes(4), StandardCharsets.US_ASCII));
		}
	}
}

package com.renvevel.aiproforremote.fragment;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.GPSInfoAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.activity.StartActAit;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * The property that holds the camera's record state, read as "Recording" or "Standby" in these
	 * tests.
	 */
	private static final String RECORD = "Camera.Preview.MJPEG.status.record";
	private ActivityController<MainAct> main;
	private View page;

	@Before
	public void setUp() {
		StandIns.up();
		// Clearing earlier toasts keeps toasted from matching a message left by another test.
		ShadowToast.reset();
	}

	/** The camera back to its defaults and recording (format, reset and date changes stop it). */
	@After
	public void tearDown() throws Exception {
		setCamera("FactoryReset", "Camera");
		// The record value toggles recording, so it is sent only when the camera is not already
		// recording after the reset.
		if (!camera(RECORD).equals("Recording"))
			setCamera("Video", "record");
	}

	/** The settings page as the app opens it: launcher, main screen, the bar's settings button. */
	private void openPage() throws Exception {
		main = StandIns.launch();
		main.get().findViewById(R.id.fragment_item_setting).performClick();
		// The page is the view of the first SettingFragment the activity's fragment manager holds
		// after the bar's click.
		page = main.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SettingFragment).findFirst().get().getView();
	}

	/** Opens the page and waits until its controls show the camera's values and listen. */
	private void openLoadedPage() throws Exception {
		openPage();
		// A radio group reports -1 until one of its buttons is checked, so this waits until every
		// group has taken a value from the camera.
		waitFor("the page's values", () -> checked(R.id.rg_recordTime) != -1 && checked(R.id.rg_gsensor) != -1
				&& checked(R.id.pk_gsensor) != -1 && checked(R.id.rg_recordVolume) != -1
				&& checked(R.id.rg_lcdPowerSave) != -1 && checked(R.id.rg_dateStamp) != -1
				&& checked(R.id.rg_dateFormat) != -1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the sound switch listens 500 ms later
	}

	/** A camera setting as the camera stand-in reports it. */
	public static String camera(String property) throws Exception {
		URL url = new URL("http://" + System.getProperty("aipro.dvr.ip") + "/cgi-bin/Config.cgi?action=get&property="
				+ property);
		// The \A delimiter makes next return the whole reply, and the value is the text after its
		// first '='.
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			String reply = s.next();
			return reply.substring(reply.indexOf('=') + 1).trim();
		}
	}

	/** Sets camera settings directly, pairs of property and value. */
	static void setCamera(String... pairs) throws Exception {
		StringBuilder q = new StringBuilder("action=set");
		// '+' is sent as %2B because a bare '+' in a query string decodes to a space. The
		// arguments must come in pairs, or pairs[i + 1] runs past the end.
		for (int i = 0; i < pairs.length; i += 2)
			q.append("&property=").append(pairs[i]).append("&value=").append(pairs[i + 1].replace("+", "%2B"));
		// Opening and closing the stream sends the request; the reply is not read.
		new URL("http://" + System.getProperty("aipro.dvr.ip") + "/cgi-bin/Config.cgi?" + q).openStream().close();
	}

	public static boolean toasted(int string) {
		// Compares the latest toast with the resource's text, and gives false when no toast has
		// been shown since the reset.
		return Application.getAppString(string).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Presses a button of the dialog now shown (CustomDialog ids). */
	static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private int checked(int group) {
		return ((RadioGroup) page.findViewById(group)).getCheckedRadioButtonId();
	}

	private CheckBox box(int id) {
		return (CheckBox) page.findViewById(id);
	}

	@Test
	public void pageShowsCameraValues() throws Exception {
		// Each camera value pairs with an asserted control below. For example, LoopingVideo 3MIN
		// checks rb3, and EVP133 puts the exposure bar at 10.
		setCamera("GSensor", "LEVEL4", "PSensor", "ON", "RecordVolume", "OFF", "LCDPower", "30SEC", "DateFormat", "DMY",
				"LoopingVideo", "3MIN", "DateStamp", "DATE", "EV", "EVP133", "SoundRecord", "OFF", "Timelapse", "ON",
				"PowerOnGsensorSensitivity", "ON", "LogoStampStatus", "OFF", "Edog", "ON");
		openLoadedPage();
		assertEquals(R.id.rb3, checked(R.id.rg_recordTime));
		assertEquals(R.id.rb_gsensor3, checked(R.id.rg_gsensor));
		assertEquals(R.id.pk_gsensor2, checked(R.id.pk_gsensor));
		assertEquals(R.id.rb_volume_off, checked(R.id.rg_recordVolume));
		assertEquals(R.id.rg_lcdPowerSave_30, checked(R.id.rg_lcdPowerSave));
		assertEquals(R.id.rg_dateStamp_D, checked(R.id.rg_dateStamp));
		assertEquals(R.id.rg_dateFormat_DMY, checked(R.id.rg_dateFormat));
		assertEquals(10, ((SeekBar) page.findViewById(R.id.ExposureseekBar1)).getProgress());
		assertFalse(box(R.id.cb_sound).isChecked());
		assertTrue(box(R.id.cb_time_lapse).isChecked());
		assertTrue(box(R.id.cb_park_mode).isChecked());
		assertFalse(box(R.id.cb_motion_detection).isChecked());
		assertTrue(box(R.id.cb_edog).isChecked());
	}

	@Test
	public void changedSettingsReachCamera() throws Exception {
		// These values differ from what the clicks below select, so each wait sees a real change.
		setCamera("GSensor", "LEVEL2", "SoundRecord", "ON", "EV", "EV0");
		openLoadedPage();
		page.findViewById(R.id.rb_gsensor0).performClick();
		waitFor("G-sensor off", () -> camera("Camera.Menu.GSensor").equals("OFF"));
		box(R.id.cb_sound).performClick();
		waitFor("sound off", () -> camera("Camera.Menu.SoundRecord").equals("OFF"));
		SeekBar ev = (SeekBar) page.findViewById(R.id.ExposureseekBar1);
		ev.setProgress(9);
		// The listener's stop-of-touch is called directly because setProgress alone does not end a
		// drag. Progress 9 is sent as EVP100, one step under the 10 that EVP133 gave in the test
		// above.
		shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
		waitFor("EV +1.0", () -> camera("Camera.Menu.EV").equals("EVP100"));
		waitFor("the success toast", () -> toasted(R.string.message_setting_succeed));
	}

	/** Date stamp and format stop recording first; a second change must not start it again. */
	@Test
	public void recordingStaysStoppedWhileSetting() throws Exception {
		// The camera must be recording before the page opens, so the page has a recording to stop.
		if (!camera(RECORD).equals("Recording"))
			setCamera("Video", "record");
		setCamera("DateFormat", "YMD");
		openLoadedPage();
		// Waits until the app itself knows the camera is recording, so the first change takes the
		// stop path.
		waitFor("recording", () -> "Recording".equals(Application.mRecordStatus));
		page.findViewById(R.id.rg_dateFormat_MDY).performClick();
		waitFor("date format MDY", () -> camera("Camera.Menu.DateFormat").equals("MDY"));
		page.findViewById(R.id.rg_dateFormat_DMY).performClick();
		waitFor("date format DMY", () -> camera("Camera.Menu.DateFormat").equals("DMY"));
		// After two changes the camera is still in standby, so the second change did not start
		// recording again.
		assertEquals("Standby", camera(RECORD));
	}

	@Test
	public void formatEmptiesCard() throws Exception {
		File card = new File("target/standin-sd");
		Map<File, byte[]> kept = new HashMap<>();
		// Every file in the card's video, photo and thumbnail folders is saved byte for byte and
		// written back in finally, so the format does not leave the card empty for later tests.
		for (String dir : Arrays.asList("Normal", "Emergency", "Parking", "Photo", "thumb/Normal", "thumb/Emergency",
				"thumb/Parking", "thumb/Photo"))
			for (File f : new File(card, dir).listFiles())
				kept.put(f, Files.readAllBytes(f.toPath()));
		// This added file's absence afterwards shows that the format reached the card.
		File mine = new File(card, "Normal/2099_0101_000000F.MOV");
		Files.write(mine.toPath(), new byte[10]);
		try {
			openLoadedPage();
			page.findViewById(R.id.bt_format).performClick();
			press(R.id.dialog_custom_positive);
			waitFor("the success toast", () -> toasted(R.string.message_setting_succeed));
			assertFalse(mine.exists());
			assertEquals(0, new File(card, "Photo").list().length);
		} finally {
			for (Map.Entry<File, byte[]> f : kept.entrySet())
				Files.write(f.getKey().toPath(), f.getValue());
		}
	}

	@Test
	public void factoryResetRestoresDefaults() throws Exception {
		// A non-default value, so the reset can be seen turning it back to 1MIN.
		setCamera("LCDPower", "OFF");
		openLoadedPage();
		page.findViewById(R.id.rl_reset).performClick();
		press(R.id.dialog_custom_positive);
		waitFor("the success toast", () -> toasted(R.string.message_setting_succeed));
		assertEquals("1MIN", camera("Camera.Menu.LCDPower"));
	}

	/** Checks for firmware: none released, the newest running, then a new one taken to the camera. */
	@Test
	public void firmwareUpdate() throws Exception {
		openLoadedPage();
		String running = camera("Camera.Menu.FWversion");
		page.findViewById(R.id.ota_update).performClick();
		// With no release published yet, the check tells the user there is no data.
		waitFor("no release told", () -> toasted(R.string.server_no_data));
		cellularComesAndTheProcessIsFree();

		// A release of the running version, which the check must report as the latest.
		StandIns.update.release("1820", "DIrected", running, 100);
		page.findViewById(R.id.ota_update).performClick();
		waitFor("latest told", () -> toasted(R.string.latest_version));

		// A release with ".1" appended to the running version, offered as newer. Its path is used
		// later to download the same bytes for comparison.
		String path = StandIns.update.release("1820", "DIrected", running + ".1", 250000);
		uploadOffered(path);
	}

	/** Offered firmware: confirm, download, chunks to the camera, the camera's reboot. */
	private void uploadOffered(String path) throws Exception {
		page.findViewById(R.id.ota_update).performClick();
		waitFor("the update offer", () -> dialogSays(R.string.update_tips));
		press(R.id.dialog_custom_positive);
		// The success dialog is awaited before the files are compared, so the upload has finished.
		waitFor("the upload's success", () -> dialogSays(R.string.upload_success_tips));
		byte[] released = download(path);
		// The file must match the release byte for byte, both on the camera's card and in the
		// phone's update folder.
		assertArrayEquals(released, Files.readAllBytes(new File("target/standin-sd/SD_CarDV.lzm").toPath()));
		assertArrayEquals(released, Files.readAllBytes(
				new File(FileUtils.getInstance().getSDPATH() + "NCPBDVR/Update/SD_CarDV.lzm").toPath()));
		// A recording camera is stopped first, so the wait below shows that the reboot started
		// recording again.
		if (camera(RECORD).equals("Recording"))
			setCamera("Video", "record");
		press(R.id.dialog_custom_positive);
		waitFor("the camera records again", () -> camera(RECORD).equals("Recording")); // restarted
	}

	/** Cellular comes up: the check's requests for it are then freed and the process is bound to none. */
	private static void cellularComesAndTheProcessIsFree() {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The callbacks are copied first because each may unregister itself while being called,
		// which would change the list being walked.
		for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks()))
			callback.onAvailable(ShadowNetwork.newInstance(7));
		// No network bound to the process and no callbacks left mean the check has released its
		// cellular request.
		assertNull(cm.getBoundNetworkForProcess());
		assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
	}

	/** A camera that refuses the version query: the page still opens, and the update check says so and frees the network. */
	@Test
	public void refusedVersionQuery() throws Exception {
		// Deleting the stored version file leaves the app only the camera's refused query to go
		// on.
		new File(FileUtils.getInstance().getSDPATH() + "dvr_Fwversion.txt").delete();
		StandIns.camera.fwVersion = false;
		try {
			openLoadedPage();
			page.findViewById(R.id.ota_update).performClick();
			waitFor("no version told", () -> toasted(R.string.tip_dvr_not_connect));
			cellularComesAndTheProcessIsFree();
		} finally {
			// The flag goes back on even when the test fails, so other tests get version answers.
			StandIns.camera.fwVersion = true;
		}
	}

	/** A firmware chunk that cannot be written ends the upload there, told as a failure. */
	@Test
	public void unwritableChunkEndsTheUpload() throws Exception {
		// Selects the platform at index 2 of Application.MODEL with model DTF-900, matching the
		// DIrected_DTF900 name the release below is made under.
		System.setProperty("aipro.platform", Application.MODEL[2]);
		System.setProperty("aipro.model", "DTF-900");
		File chunk = new File(FileUtils.getInstance().getSDPATH() + "NCPBDVR/Update/SD_CarDV.lzm00");
		try {
			openLoadedPage();
			// Appending "c" makes the release differ from the running version, so an update is
			// offered.
			StandIns.update.release("18820", "DIrected_DTF900", camera("Camera.Menu.FWversion") + "c", 250000);
			// A directory at the first chunk's path makes writing that chunk file fail.
			assertTrue(chunk.mkdirs());
			page.findViewById(R.id.ota_update).performClick();
			waitFor("the update offer", () -> dialogSays(R.string.update_tips));
			press(R.id.dialog_custom_positive);
			waitFor("the failure told", () -> toasted(R.string.ota_update_failed));
			// The page's private upload dialog is read by reflection to check that it closed with
			// no progress made.
			ProgressDialog upload = ReflectionHelpers.getField(main.get().getSupportFragmentManager().getFragments()
					.stream().filter(f -> f instanceof SettingFragment).findFirst().get(), "upload_progressDialog");
			assertFalse(upload.isShowing());
			assertEquals(0, upload.getProgress());
		} finally {
			chunk.delete();
			System.clearProperty("aipro.platform");
			System.clearProperty("aipro.model");
			Robolectric.buildActivity(StartActAit.class).create(); // the default platform again
		}
	}

	private static boolean dialogSays(int string) {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog, or a dialog without the custom message view, counts as not showing the text.
		View message = d == null ? null : d.findViewById(R.id.dialog_custom_message);
		return message != null && d.isShowing()
				&& Application.getAppString(string).equals(((android.widget.TextView) message).getText().toString());
	}

	private static byte[] download(String path) throws Exception {
		// The file path is URL-encoded as a query value for the update host's getfile address.
		URL url = new URL("http://" + System.getProperty("aipro.ota.file.host") + "/getfile/?path="
				+ java.net.URLEncoder.encode(path, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	/** A bdvrs camera gets its model's firmware; a chunk the camera refuses is sent again. */
	@Test
	public void refusedChunkIsSentAgain() throws Exception {
		System.setProperty("aipro.platform", Application.MODEL[2]);
		System.setProperty("aipro.model", "DTF-922");
		try {
			openLoadedPage();
			String path = StandIns.update.release("18820", "DIrected_DTF922", camera("Camera.Menu.FWversion") + "b",
					210000);
			// One chunk is refused. The counter being back at 0 after the upload shows that the
			// refusal was used and the chunk was then sent again.
			StandIns.camera.refuseChunks = 1;
			uploadOffered(path);
			assertEquals(0, StandIns.camera.refuseChunks);
		} finally {
			System.clearProperty("aipro.platform");
			System.clearProperty("aipro.model");
			Robolectric.buildActivity(StartActAit.class).create(); // the default platform again
			// Reset here as well in case the upload stopped before the refusal was used.
			StandIns.camera.refuseChunks = 0;
		}
	}

	/** Time-lapse without constant power (701) and parking mode refused (-1) leave the switch off. */
	@Test
	public void refusedSwitchesTurnBackOff() throws Exception {
		setCamera("Timelapse", "OFF", "PowerOnGsensorSensitivity", "OFF");
		openLoadedPage();
		StandIns.camera.accPower = false;
		try {
			box(R.id.cb_time_lapse).performClick();
			// The toast alone is not enough; the wait also needs the page's dialog closed before
			// the box is checked.
			waitFor("time-lapse refused", () -> toasted(R.string.no_acc) && !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(box(R.id.cb_time_lapse).isChecked());
			assertEquals("OFF", camera("Camera.Menu.Timelapse"));

			box(R.id.cb_park_mode).performClick();
			waitFor("parking mode refused", () -> toasted(R.string.message_setting_failed) && !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(box(R.id.cb_park_mode).isChecked());
			assertEquals("OFF", camera("Camera.Menu.PowerOnGsensorSensitivity"));
		} finally {
			StandIns.camera.accPower = true;
		}
	}

	/** The auto-download switch (written by the page) decides whether a photo just taken is fetched. */
	@Test
	public void autoDownloadSwitchRulesPhotoFetch() throws Exception {
		openLoadedPage();
		CheckBox auto = box(R.id.cb_download);
		// Makes sure the switch starts on, so the next click turns it off whatever state earlier
		// runs left.
		if (!auto.isChecked())
			auto.performClick();
		auto.performClick(); // off
		assertFalse(photoTakenIsFetched());
		auto.performClick();
		assertTrue(photoTakenIsFetched());
	}

	/** Whether the app opens its download dialog for a photo the camera reports just taken. */
	private boolean photoTakenIsFetched() {
		// Clears the recorded dialogs so that only one opened by this broadcast can match.
		ShadowDialog.reset();
		main.get().sendBroadcast(new Intent("TAKE_PHOTO_OVER").putExtra("key_string", "/SD/Photo/2024_0101_120030F.JPG"));
		// Runs the main looper's pending work so the receiver's handling, and any dialog it opens,
		// happen before the check.
		ShadowLooper.idleMainLooper();
		// Only a progress dialog with the app's photo-download title counts; any other dialog is
		// ignored.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "下载刚才拍摄的照片".equals(String.valueOf(shadowOf((ProgressDialog) d).getTitle())));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		openLoadedPage();
		// rows and screens are matched by index, each row opening the screen at the same position.
		int[] rows = { R.id.rl_about, R.id.rl_help, R.id.rl_gps_db_test, R.id.rl_wifi, R.id.bt_adjustTime,
				R.id.bt_SDManager };
		Class<?>[] screens = { AboutAct.class, HelpAct.class, GPSInfoAct.class, DeviceSettingAct.class,
				AdjustTime.class, SDStatus.class };
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			Intent[] started = new Intent[1];
			// A one-element array lets the lambda keep the started intent it found.
			waitFor("the screen opens", () -> (started[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
			assertEquals(screens[i].getName(), started[0].getComponent().getClassName());
		}
	}

	@Test
	public void offCameraWifiNothingIsSent() throws Exception {
		openLoadedPage();
		// The phone leaves the camera's Wi-Fi only after the page has loaded.
		StandIns.leaveCameraWifi();
		page.findViewById(R.id.bt_format).performClick();
		page.findViewById(R.id.ota_update).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toasted(R.string.tip_dvr_not_connect));
		// Neither the format confirmation nor the update offer opened a dialog; only the
		// not-connected toast was shown.
		assertNull(ShadowDialog.getLatestDialog());
	}
}

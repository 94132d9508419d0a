package com.renvevel.aiproforremote.fragment;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.VideoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/** The live page as MainAct shows it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerFragmentTest {

	/**
	 * JUnit applies this StandIns rule around every test method.
	 */
	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * Both fields stay null until openLivePage runs, so every helper that reads the page needs
	 * that call first.
	 */
	private ActivityController<MainAct> main;
	private StreamPlayerFragment page;

	@Before
	public void setUp() throws Exception {
		StandIns.up();
		camera("set", "Camera.Preview.Source.1.Camid", "front");
		// chooseStream returns DEFAULT_H264_URL after the task has set it for kind 4; liveUrl then
		// registers that URL as a one-hour stream so the shadow player can open it.
		liveUrl(chooseStream("4"));
	}

	@After
	public void tearDown() throws Exception {
		// Undoes what single tests change: playback mode (photo refusal), rear-camera status
		// (no-signal test), the source camera (switch test), Wi-Fi (the two tests that leave it)
		// and the stream kind (tests choosing 2 or 9).
		camera("set", "Playback", "exit");
		camera("set", "Camera.Menu.status.rearCam", "OK");
		camera("set", "Camera.Preview.Source.1.Camid", "front");
		StandIns.joinCameraWifi();
		chooseStream("4");
	}

	@Test
	public void livePagePlaysTheStreamTheCameraChose() throws Exception {
		// Stream kind 2 makes the task pick the URL ending in /liveRTSP/av2, registered before the
		// page opens so the player can prepare it.
		String url = liveUrl(chooseStream("2"));
		assertTrue(url.endsWith("/liveRTSP/av2"));
		openLivePage();
		waitFor("the live stream plays", () -> surface().isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
		// An empty tip means no connecting message is shown while the stream plays.
		assertEquals("", tip());
	}

	@Test
	public void unknownStreamKindFallsBackToTheFirstStream() throws Exception {
		// For kind 9 the task leaves DEFAULT_H264_URL empty, so the page must fall back to the
		// /liveRTSP/v1 URL, which is registered here for the shadow player.
		assertEquals("", chooseStream("9"));
		String url = liveUrl("rtsp://" + Application.DVR_IP + "/liveRTSP/v1");
		openLivePage();
		waitFor("the first stream plays", () -> surface().isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
	}

	@Test
	public void openingThePageSetsTheCameraClock() throws Exception {
		// A year-2000 clock makes any clock setting by the page visible in the reply.
		camera("set", "TimeSettings", "2000$1$1$0$0$0");
		openLivePage();
		waitFor("the clock is set", () -> !camera("get", "TimeSettings", null).contains("=2000$"));
		// The reply holds "TimeSettings=" then six '$'-separated fields in the order
		// LocalDateTime.of takes them; '$' is escaped because split takes a regular expression.
		String[] t = camera("get", "TimeSettings", null).split("=")[1].trim().split("\\$");
		LocalDateTime set = LocalDateTime.of(Integer.parseInt(t[0]), Integer.parseInt(t[1]),
				Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
		// Allows 60 seconds either way for the time between the page setting the clock and this
		// check.
		assertTrue(set.toString(), Math.abs(Duration.between(LocalDateTime.now(), set).getSeconds()) < 60);
	}

	@Test
	public void photoLandsInTheAlbum() throws Exception {
		openLivePage();
		File album = new File(FileSystemManager.getInstance().getFileDownDirectory());
		// Names present before the click are removed later, so only files the click added count.
		Set<String> before = names(album);
		View button = view(R.id.ib_takePhoto);
		button.performClick();
		// The button is disabled at once and only enabled again when the photo work ends.
		assertFalse(button.isEnabled());
		String[] photo = new String[1];
		waitFor("the photo is downloaded", () -> {
			Set<String> added = names(album);
			added.removeAll(before);
			for (String name : added)
				if (new File(album, name).length() == new File("target/standin-sd/Photo/" + name).length())
					photo[0] = name;
			return photo[0] != null && button.isEnabled();
		});
		assertTrue(photo[0], photo[0].endsWith("F.JPG"));
		assertEquals(Application.getAppString(R.string.tip_remote_photo_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoRefusedOrWithoutCameraGivesTheButtonBack() throws Exception {
		openLivePage();
		File album = new File(FileSystemManager.getInstance().getFileDownDirectory());
		Set<String> before = names(album);
		View button = view(R.id.ib_takePhoto);
		// Playback mode makes the camera refuse the photo, which must end in the failure toast
		// with the button enabled and no file added.
		camera("set", "Playback", "enter");
		button.performClick();
		waitFor("the failure is told", () -> button.isEnabled() && Application.getAppString(
				R.string.tip_remote_photo_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, names(album));

		// Without camera Wi-Fi the click never disables the button, and the not-connected toast
		// appears after 100 ms of main-looper time.
		StandIns.leaveCameraWifi();
		button.performClick();
		assertTrue(button.isEnabled());
		idle(100);
		assertEquals(Application.getAppString(R.string.tip_dvr_not_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchesBetweenFrontAndRearCamera() throws Exception {
		openLivePage();
		TextView button = (TextView) view(R.id.bt_change_camera);
		String front = Application.getAppString(R.string.remote_camera_f);
		String rear = Application.getAppString(R.string.remote_camera_r);
		// Waits for the front label and playback before saving the player, so the switch can be
		// recognised by a new player instance.
		waitFor("the front camera is shown", () -> front.equals(button.getText().toString()) && surface().isPlaying());
		MediaPlayer first = player();

		// During the switch the button is disabled; it is done when the label reads rear, the
		// button is enabled again, a different player plays and the camera reports rear.
		button.performClick();
		assertFalse(button.isEnabled());
		waitFor("the rear camera plays", () -> rear.equals(button.getText().toString()) && button.isEnabled()
				&& surface().isPlaying() && player() != first);
		assertTrue(camera("get", "Camera.Preview.Source.1.Camid", null).contains("=rear"));

		button.performClick();
		waitFor("the front camera is back", () -> front.equals(button.getText().toString()) && button.isEnabled());
		assertTrue(camera("get", "Camera.Preview.Source.1.Camid", null).contains("=front"));
	}

	@Test
	public void rearCameraWithoutSignalIsNotSwitchedTo() throws Exception {
		// With the rear camera reporting no signal, a click must leave the source on front and the
		// button enabled.
		camera("set", "Camera.Menu.status.rearCam", "NOSIGNAL");
		openLivePage();
		TextView button = (TextView) view(R.id.bt_change_camera);
		// Real-time waits, because the camera replies arrive from other threads and idling the
		// looper alone does not wait for them.
		settle(1500);
		button.performClick();
		settle(1500);
		assertTrue(camera("get", "Camera.Preview.Source.1.Camid", null).contains("=front"));
		// The label stays empty: the camera label is never set in this case.
		assertEquals("", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void closedPageLeavesNoClockRunning() throws Exception {
		openLivePage();
		// Private field names of the page, read by reflection; renaming them breaks this test.
		Handler clock = ReflectionHelpers.getField(page, "myHandler");
		Runnable tick = ReflectionHelpers.getField(page, "mTime");
		assertTrue(clock.hasCallbacks(tick));
		// commitNow removes the fragment synchronously, so the check below sees the state right
		// after removal.
		main.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
		assertFalse(clock.hasCallbacks(tick));
	}

	@Test
	public void fullScreenPlaysTheSameStreamAndComesBack() throws Exception {
		// Full screen is expected to open the same URL the live page chose.
		String url = Application.DEFAULT_H264_URL;
		openLivePage();
		waitFor("the live stream plays", () -> surface().isPlaying());
		MediaPlayer small = player();

		view(R.id.devicefunctionbar_imagebtn_fullscreen).performClick();
		// Robolectric records the started intent without starting it, so the test builds the
		// full-screen activity itself.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CloudLivePayerAct.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("intent-extra_islive", false));
		// Pause the first activity, set up the second, stop the first: the order Android uses when
		// one activity opens over another.
		main.pause();
		ActivityController<CloudLivePayerAct> full = Robolectric.buildActivity(CloudLivePayerAct.class, intent).setup();
		main.stop();
		VideoViewer big = full.get().findViewById(R.id.player_surface);
		waitFor("the full-screen stream plays", big::isPlaying);
		MediaPlayer bigPlayer = ReflectionHelpers.getField(big, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(url), shadowOf(bigPlayer).getDataSource());
		// Once full screen plays, the small player has already been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(small).getState());

		full.get().onBackPressed();
		assertTrue(full.get().isFinishing());
		// The return path in lifecycle order: pause the full screen, restart and resume MainAct,
		// then stop and destroy the full screen.
		full.pause();
		main.restart().resume();
		full.stop().destroy();
		waitFor("the live page plays again", () -> surface().isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bigPlayer).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
	}

	@Test
	public void leavingThePageStopsTheStreamAndComingBackRestartsIt() throws Exception {
		openLivePage();
		waitFor("the live stream plays", () -> surface().isPlaying());
		MediaPlayer first = player();
		// Switching to the settings tab hides the page and releases its player at once.
		main.get().findViewById(R.id.fragment_item_setting).performClick();
		assertTrue(page.isHidden());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		main.get().findViewById(R.id.fragment_item_remote).performClick();
		waitFor("the live stream plays again", () -> player() != first && surface().isPlaying());
	}

	@Test
	public void playerStatusDrivesTheTipAndRestart() throws Exception {
		String url = Application.DEFAULT_H264_URL;
		// Registered for the same URL after setUp: a 3000 ms stream with no preparation delay that
		// stalls from 1000 ms for 500 ms. Idling to 1200 ms lands inside the stall, so the connect
		// tip shows; 500 ms more reaches 1700 ms, past it, so the tip clears. At 3000 ms the
		// stream ends, the tip shows again on the same player, and the page then opens a new one.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
		info.scheduleBufferUnderrunAtOffset(1000, 500);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		openLivePage();
		waitFor("the live stream plays", () -> surface().isPlaying());
		String connect = Application.getAppString(R.string.tip_camera_connect);
		assertEquals("", tip());
		idle(1200);
		assertEquals("buffering", connect, tip());
		idle(500);
		assertEquals("buffered", "", tip());
		MediaPlayer first = player();
		waitFor("the end is told", () -> connect.equals(tip()));
		assertSame(first, player());
		waitFor("the stream is opened again", () -> player() != first && surface().isPlaying() && tip().isEmpty());
	}

	@Test
	public void withoutCameraWifiThePageAsksToConnect() throws Exception {
		// Wi-Fi is left before the page opens, so no player is ever created and the connect dialog
		// is shown.
		StandIns.leaveCameraWifi();
		openLivePage();
		assertEquals(Application.getAppString(R.string.tip_camera_connect), tip());
		assertNull(player());
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_agree).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS,
				shadowOf(main.get()).getNextStartedActivity().getAction());
	}

	// ---- the app's way in ----

	private void openLivePage() {
		// idle(0) runs the main-looper tasks already due so the fragments are attached; if several
		// pages were present the last match would be kept.
		main = StandIns.launch();
		idle(0);
		for (Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof StreamPlayerFragment)
				page = (StreamPlayerFragment) f;
		assertNotNull(page);
	}

	/**
	 * Sets the camera's stream kind and runs the application's GetRTPS_AV1 again, as it runs at
	 * start; returns the stream URL it chose.
	 */
	public static String chooseStream(String av) throws Exception {
		camera("set", "Camera.Preview.RTSP.av", av);
		// GetRTPS_AV1 is a non-static nested class, so its constructor takes the Application
		// instance as its parameter.
		Class<?> task = Class.forName(Application.class.getName() + "$GetRTPS_AV1");
		java.lang.reflect.Constructor<?> make = task.getDeclaredConstructor(Application.class);
		make.setAccessible(true);
		@SuppressWarnings("unchecked")
		AsyncTask<URL, ?, ?> run = (AsyncTask<URL, ?, ?>) make.newInstance(Application.getInstance());
		// Runs with no URLs and waits until the task reports FINISHED, so DEFAULT_H264_URL below
		// holds the task's choice.
		run.execute();
		waitFor("GetRTPS_AV1", () -> run.getStatus() == AsyncTask.Status.FINISHED);
		return Application.DEFAULT_H264_URL;
	}

	/** Registers a live stream with the stand-in decoder. */
	public static String liveUrl(String url) {
		// A duration of 3600000 ms (one hour) with no preparation delay keeps the stream from
		// ending during a test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return url;
	}

	private View view(int id) {
		// page.getView() is null until the fragment's view exists, so this needs openLivePage
		// first.
		return page.getView().findViewById(id);
	}

	private VideoViewer surface() {
		return (VideoViewer) view(R.id.player_surface);
	}

	private MediaPlayer player() {
		// Private VideoViewer field; null while no player has been made.
		return ReflectionHelpers.getField(surface(), "mMediaPlayer");
	}

	private String tip() {
		return ((TextView) view(R.id.tv_connectTip)).getText().toString();
	}

	private static Set<String> names(File dir) {
		String[] names = dir.list();
		// File.list gives null when the path is not a directory or cannot be read, which counts
		// here as empty; a HashSet is returned so callers can removeAll on it.
		return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
	}

	/** A camera command straight to the stand-in, for setting up and checking its state. */
	public static String camera(String action, String property, String value) {
		try {
			// The value is URL-encoded and left out when null, as for get; camera("set",
			// "Playback", "exit") sends "action=set&property=Playback&value=exit".
			String q = "action=" + action + "&property=" + property + (value == null ? "" : "&value="
					+ java.net.URLEncoder.encode(value, "UTF-8"));
			return CameraCommand.sendRequest(new URL("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?" + q));
		} catch (Exception e) {
			// Any failure becomes an AssertionError carrying the cause, so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due; idle(0) runs
		// only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the camera's replies arrive for a while. */
	private static void settle(long ms) throws InterruptedException {
		// Loops on wall time, each round advancing the looper 50 ms and sleeping 10 ms so other
		// threads can post replies; looper time thus runs ahead of wall time.
		long end = System.nanoTime() + ms * 1_000_000;
		while (System.nanoTime() < end) {
			idle(50);
			Thread.sleep(10);
		}
	}
}

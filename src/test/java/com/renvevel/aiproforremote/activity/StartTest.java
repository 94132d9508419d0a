/*
 * Starts the app as the launcher does, and checks the main screen: the launch path, the bottom
 * bar's pages, the double back to leave, the heartbeat and the camera's Wi-Fi when going to the
 * background, the photo download after a shot, foreign update broadcasts and the link to Wi-Fi
 * settings. launch, shownPage and camera are shared helpers. The leave test runs the nested Leave
 * class in a separate JVM, because leaving ends the whole process.
 */
package com.renvevel.aiproforremote.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.ICallbackUpdateComplete;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.fragment.ProFileFragment;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.service.HeartbeatService;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/** The launcher of the manifest, as the phone's home screen starts it, then the screen it opens. */
	static ActivityController<MainAct> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this also checks which
		// activity the manifest names.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActAit.class.getName(), launcher.getComponent().getClassName());
		ActivityController<StartActAit> start = Robolectric.buildActivity(StartActAit.class, launcher).setup();
		// StartActAit must finish at once and start MainAct. It is destroyed after MainAct is set
		// up, and the main looper is idled so that work posted during start-up has run before the
		// caller looks.
		assertTrue(start.get().isFinishing());
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, next).setup();
		start.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		return main;
	}

	static Fragment shownPage(MainAct main) {
		// Exactly one fragment should be visible. A second visible one fails the assertion, and
		// none gives null.
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("one page at a time", shown);
				shown = f;
			}
		}
		return shown;
	}

	static String camera(String query) throws Exception {
		// Asks the camera's Config.cgi directly over HTTP. The "\\A" delimiter makes next() return
		// the whole body, and an empty body makes it throw NoSuchElementException.
		try (InputStream in = new URL("http://" + com.renvevel.aiproforremote.app.Application.DVR_IP
				+ "/cgi-bin/Config.cgi?" + query).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void launcherOpensMainOnLivePage() {
		MainAct main = launch().get();
		// The platform found at launch must be the first entry of MODEL.
		assertEquals(com.renvevel.aiproforremote.app.Application.MODEL[0],
				com.renvevel.aiproforremote.app.Application.getPlatform());
		assertTrue(shownPage(main) instanceof StreamPlayerFragment);
		assertTrue(main.findViewById(R.id.fragment_item_remote).isSelected());
	}

	@Test
	public void bottomBarSwitchesPagesAndBack() {
		MainAct main = launch().get();
		Fragment live = shownPage(main);
		// Each pair is a tab id and the page it must show. The last pair returns to the live tab,
		// so the loop ends where it began.
		Object[][] pages = { { R.id.fragment_item_brower, ProFileFragment.class },
				{ R.id.fragment_item_file, FileResFragment.class }, { R.id.fragment_item_setting, SettingFragment.class },
				{ R.id.fragment_item_remote, StreamPlayerFragment.class } };
		for (Object[] page : pages) {
			main.findViewById((Integer) page[0]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(page[1], shownPage(main).getClass());
			assertTrue(main.findViewById((Integer) page[0]).isSelected());
		}
		// The live page comes back as the same instance, so switching tabs does not recreate it.
		assertSame("back on the live page it was", live, shownPage(main));
		assertFalse(main.findViewById(R.id.fragment_item_setting).isSelected());
	}

	@Test
	public void firstBackOnlyWarnsSecondLeaves() {
		MainAct main = launch().get();
		// The first back press shows the exit toast and keeps the screen, and the second finishes
		// it.
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Leaving ends the process with System.exit(0): that runs in a JVM of its own (leaveInOwnJvm),
	 * whose exit status this test reads.
	 */
	@Test
	public void leavingEndsTheProcess() throws Exception {
		// The child runs on the same class path, with pre-instrumented jars off and
		// starttest.child set, so leaveInOwnJvm runs only there.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dstarttest.child=true"));
		// The parent's "aipro." properties are passed on, so the child is set up the same way.
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("aipro."))
				command.add("-D" + name + "=" + System.getProperty(name));
		command.addAll(Arrays.asList("org.junit.runner.JUnitCore", Leave.class.getName()));
		File log = new File("target/leave-child.log");
		// Output and errors go to one log file. On a non-zero exit, the assertion message is the
		// last 3000 characters of that log.
		Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// waitFor returns false if the child has not ended within five minutes.
		assertTrue("child still running", child.waitFor(5, TimeUnit.MINUTES));
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// JUnitCore exits with 0 only when every test passes. Since leaveInOwnJvm ends in fail, a
		// status of 0 means the process ended before fail was reached.
		assertEquals(out.substring(Math.max(0, out.length() - 3000)), 0, child.exitValue());
	}

	/** The child's part of leavingEndsTheProcess; a run that returns fails (JUnitCore exits 1). */
	@RunWith(RobolectricTestRunner.class)
	public static class Leave {
		@Test
		public void leaveInOwnJvm() {
			// Skipped in ordinary runs, where the property is unset, so the parent never runs it.
			Assume.assumeTrue(Boolean.getBoolean("starttest.child"));
			// The stand-ins are the parent's; the phone is on the camera's Wi-Fi as there.
			StandIns.joinCameraWifi();
			ActivityController<MainAct> main = launch();
			main.get().onBackPressed();
			main.get().onBackPressed();
			assertTrue(main.get().isFinishing());
			// If the process survives the two back presses and the teardown, fail makes JUnitCore
			// exit with 1.
			main.pause().stop().destroy();
			fail("MainAct did not end the process");
		}
	}

	@Test
	public void backgroundStopsHeartbeatAndCameraWifi() throws Exception {
		// The camera's Wi-Fi is turned on first, so the later wait shows that the app turned it
		// off.
		camera("action=set&property=WiFi&value=on");
		ActivityController<MainAct> main = launch();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Going to the background must stop the service that launch started.
		main.pause().stop();
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		StandIns.waitFor("the camera's Wi-Fi off", () -> camera("action=get&property=WiFi").contains("WiFi=off"));
	}

	@Test
	public void photoTakenIsDownloadedUnderProgressDialog() throws Exception {
		MainAct main = launch().get();
		main.findViewById(R.id.ib_takePhoto).performClick();
		StandIns.waitFor("the download's dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog's context wraps the main screen, so the dialog belongs to that activity.
		assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("下载刚才拍摄的照片", shadowOf(dialog).getTitle().toString());
		// The dialog's message is the photo's file name, used to find both the downloaded file and
		// the card's copy in the Photo folder.
		String name = shadowOf(dialog).getMessage().toString();
		StandIns.waitFor("the download", () -> !dialog.isShowing());
		File photo = new File(FileSystemManager.getInstance().getFileDownDirectory(), name);
		assertArrayEquals(Files.readAllBytes(new File("target/standin-sd/Photo", name).toPath()),
				Files.readAllBytes(photo.toPath()));
	}

	/** The update's broadcasts from another installed app reach none of the main screen's receivers. */
	@Test
	public void anotherAppsUpdateBroadcastIsNotTaken() throws Exception {
		MainAct main = launch().get();
		List<String> heard = new ArrayList<String>();
		// The callback records, by broadcast name, each call that reaches it.
		main.iCallbackUpdateComplete = new ICallbackUpdateComplete() {
			public void callback() {
				heard.add("update_device");
			}

			public void SetProgress(int progress) {
				heard.add("push_loading");
			}

			public void SetMaxValue(int max) {
				heard.add("push_max_value");
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Another installed package sends "update_device" from its own context. After idling, the
		// list must still be empty.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("update_device"));
		ShadowLooper.idleMainLooper();
		assertEquals(new ArrayList<String>(), heard);
	}

	@Test
	public void functionButtonOpensWifiSettings() {
		MainAct main = launch().get();
		main.findViewById(R.id.topfunctionbar_imagebtn_function).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(LinkAct.class.getName(), link.getComponent().getClassName());
		// create() alone is enough here, because LinkAct starts the Wi-Fi settings while it is
		// being created.
		LinkAct act = Robolectric.buildActivity(LinkAct.class, link).create().get();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
	}
}

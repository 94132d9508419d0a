package com.renvevel.aiproforremote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.StartActAit;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.UpdateStandIn;

/**
 * Test side of the host: starts the camera, cloud and update stand-ins once per test JVM on the
 * ports that the pom's surefire settings point the app at, and does the phone's part (on the
 * camera's Wi-Fi, storage mounted) for each test; and the helpers all tests share: the app's
 * launch, waiting on the main looper, broadcasts heard.
 */
public final class StandIns {

	public static CameraStandIn camera;
	public static CloudStandIn cloud;
	public static UpdateStandIn update;

	private StandIns() {
	}

	/**
	 * Starts the stand-ins if needed, mounts storage and puts the phone on the camera's Wi-Fi. The
	 * app's FileUtils samples the storage once, when the JVM's first Application (made before any
	 * test code) builds it, and FileProvider keeps the first test's folders: both look at this
	 * test's storage again, as a process started on a phone would.
	 */
	public static synchronized void up() {
		try {
			if (camera == null) {
				// each run starts on the card the stand-in fills, not with the photos earlier runs took
				File sd = new File("target/standin-sd");
				if (sd.exists())
					try (Stream<Path> files = Files.walk(sd.toPath())) {
						files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
					}
				// started from a thread group of their own, so that their threads are not the app's
				FutureTask<Void> start = new FutureTask<Void>(() -> {
					camera = CameraStandIn.start(port("aipro.dvr.ip"), sd);
					cloud = CloudStandIn.start(port("aipro.cloud.host"));
					update = UpdateStandIn.start(port("aipro.ota.host"));
					return null;
				});
				new Thread(new ThreadGroup("stand-ins"), start).start();
				start.get();
			}
		} catch (ExecutionException e) {
			if (e.getCause() instanceof BindException)
				throw new IllegalStateException("a stand-in port is taken; set -Dstandin.*.port", e.getCause());
			throw new IllegalStateException(e.getCause());
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		joinCameraWifi();
		FileUtils.getInstance().init();
		FileSystemManager.getInstance().init();
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The camera is the Wi-Fi's DHCP gateway, as on its own network. */
	public static void joinCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 127 | 1 << 24; // 127.0.0.1, low byte first
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	public static void leaveCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
	}

	/** The app as its launcher starts it: StartActAit made, then the MainAct it opens, set up. */
	public static ActivityController<MainAct> launch() {
		StartActAit start = Robolectric.buildActivity(StartActAit.class).create().get();
		return Robolectric.buildActivity(MainAct.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	/**
	 * Runs the main looper, its clock keeping pace with the wall clock, until done holds; fails
	 * after 10 s.
	 */
	public static void waitFor(String what, Callable<Boolean> done) {
		long start = System.currentTimeMillis(), last = start;
		while (!holds(done)) {
			long now = System.currentTimeMillis();
			assertTrue("timed out: " + what, now - start < 10000);
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean holds(Callable<Boolean> done) {
		try {
			return done.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * For each test: it ends only when the background work it started has ended and its results
	 * have been delivered on the main looper, while its app still exists, so that none of it runs
	 * into the next test; fails after 10 s.
	 */
	public static TestRule settled() {
		return new ExternalResource() {
			@Override
			protected void after() {
				try {
					waitFor("the test's background work", () -> busy().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
				} catch (AssertionError e) {
					throw new AssertionError(e.getMessage() + ": " + busy(), e);
				}
			}
		};
	}

	/**
	 * The app's threads at work: those of the test's thread group (the stand-ins have their own)
	 * that are no daemons (connection pools' cleaners) and do not wait for work, as a pool's idle
	 * worker, a timer with no task, a looper with no message or a cache's reference watcher does.
	 */
	private static List<String> busy() {
		List<String> busy = new ArrayList<String>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (thread == Thread.currentThread() || thread.isDaemon()
					|| thread.getThreadGroup() != Thread.currentThread().getThreadGroup())
				return;
			boolean waits = thread.getState() == Thread.State.WAITING;
			for (StackTraceElement frame : stack) {
				String at = frame.getClassName() + "." + frame.getMethodName();
				if (at.equals("java.util.concurrent.ThreadPoolExecutor.getTask")
						|| waits && (at.equals("java.util.TimerThread.mainLoop") || at.endsWith(".nativePollOnce")
								|| at.equals("java.lang.ref.ReferenceQueue.remove")))
					return;
			}
			busy.add(thread.getName() + (stack.length > 0 ? " at " + stack[0] : ""));
		});
		return busy;
	}

	/** The broadcasts of these actions that the app sends from now on, as a receiver hears them. */
	public static List<Intent> heard(String... actions) {
		List<Intent> heard = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, filter);
		return heard;
	}

	private static int port(String property) {
		String address = System.getProperty(property);
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}
}

package com.renvevel.aiproforremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (mvn -B -q -Pstart test): the host's part of running the app. Robolectric creates the
 * manifest's Application; this starts the stand-ins (the pom points the settings at them), puts
 * the phone on the camera's Wi-Fi, opens the manifest's launcher activity and the screen it hands
 * on to, taps each bottom button and writes a screenshot of each page to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.up();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> shown = null;
		while (intent != null) {
			ActivityController<? extends Activity> next = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			if (shown != null && shown.get().isFinishing())
				shown.pause().stop().destroy();
			shown = next;
			intent = shadowOf(shown.get()).getNextStartedActivity();
		}
		Activity activity = shown.get();
		File dir = new File("target/screenshots");
		dir.mkdirs();
		int[] buttons = { R.id.fragment_item_remote, R.id.fragment_item_brower, R.id.fragment_item_file,
				R.id.fragment_item_setting };
		for (int id : buttons) {
			activity.findViewById(id).performClick();
			settle();
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, activity.getResources().getResourceEntryName(id) + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("page " + ((android.widget.TextView) activity.findViewById(id)).getText() + ": " + png);
		}
	}

	/** Lets the page's requests to the stand-ins come back and be shown, its clock keeping pace. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}
}

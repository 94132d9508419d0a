package com.renvevel.aiproforremote.app;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.Intent;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** The download the Application's receiver makes of a photo taken on the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotoTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	private List<Intent> heard;
	private MainAct main;

	@Before
	public void setUp() {
		StandIns.up();
		main = StandIns.launch().get();
		// Listening starts before any broadcast is sent, so no early progress step is missed.
		heard = StandIns.heard("file_download_size", "file_downloading", "localmedia_addnewmedia", "File_Transfer_Fail");
	}

	/** As after CameraSnapShot: the receiver downloads the photo, its dialog following the progress. */
	@Test
	public void takenPhotoIsDownloadedWithProgress() throws Exception {
		File onCard = card("/SD/Photo/2000_0404_000000F.JPG");
		// 100000 seeded random bytes are enough for the download to report progress more than
		// once, and the fixed seed keeps the content the same on every run.
		byte[] photo = new byte[100000];
		new Random(4).nextBytes(photo);
		Files.write(onCard.toPath(), photo);
		Intent over = new Intent("TAKE_PHOTO_OVER");
		over.putExtra("key_string", "/SD/Photo/" + onCard.getName());
		main.sendBroadcast(over);
		// Both endings are awaited, so a failed transfer fails the assertions below instead of
		// timing out.
		waitFor("the transfer ends", () -> last("localmedia_addnewmedia") != null || last("File_Transfer_Fail") != null);

		File local = new File(last("localmedia_addnewmedia").getStringExtra("key_string"));
		assertEquals(new File(FileSystemManager.getInstance().getFileDownDirectory(), onCard.getName()), local);
		assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
		assertEquals(photo.length, last("file_download_size").getIntExtra("key_int", -1));
		// Each progress value must be larger than the one before it, and the first must be above
		// zero.
		int previous = 0, steps = 0;
		for (Intent intent : heard) {
			if (intent.getAction().equals("file_downloading")) {
				assertTrue(intent.getIntExtra("key_int", -1) > previous);
				previous = intent.getIntExtra("key_int", -1);
				steps++;
			}
		}
		assertTrue(steps > 1);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(photo.length, dialog.getMax());
		assertEquals(photo.length, dialog.getProgress());
		assertFalse(dialog.isShowing());
		onCard.delete();
	}

	@Test
	public void photoPathNamingNoFileFailsTheTransferAndClosesTheDialog() {
		Intent over = new Intent("TAKE_PHOTO_OVER");
		over.putExtra("key_string", "/SD/Photo/MISSINGF.JPG");
		main.sendBroadcast(over);
		waitFor("the transfer fails", () -> last("File_Transfer_Fail") != null);

		assertNull(last("localmedia_addnewmedia"));
		assertFalse(new File(FileSystemManager.getInstance().getFileDownDirectory(), "MISSINGF.JPG").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Scans from the end, so it returns the most recent broadcast of that action, or null when
	 * none was heard.
	 */
	private Intent last(String action) {
		for (int i = heard.size() - 1; i >= 0; i--)
			if (heard.get(i).getAction().equals(action))
				return heard.get(i);
		return null;
	}

	private static File card(String cameraPath) {
		// Drops the four characters of "/SD/", so "/SD/Photo/x.JPG" becomes
		// target/standin-sd/Photo/x.JPG.
		return new File("target/standin-sd", cameraPath.substring("/SD/".length()));
	}
}

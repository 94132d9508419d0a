/*
 * Checks that FileDb, given a camera file list, queues downloads only for names it has no
 * finished-download record of. The test first records one download through the app's own
 * broadcast, then writes a list that names that file and a new one. It then collects the
 * start_download broadcasts sent while the list was read.
 */
package com.renvevel.aiproforremote.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDbTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Test
	public void cameraListQueuesOnlyFilesNotYetDownloaded() throws Exception {
		StandIns.up();
		// A finished download, as the app records it (any case, any folder).
		UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", "/DCIM/PHOTO/t4old.jpg");
		// Idling the main looper lets the broadcast's receiver record the download before the list
		// is queried.
		ShadowLooper.idleMainLooper();
		File record = new File(FileSystemManager.getInstance().getFileCacheDirectory(), "photo.txt");
		FileWriter writer = new FileWriter(record);
		// CRLF-separated names with a trailing blank line. T4OLD.JPG differs only in case, and in
		// having no folder, from the recorded /DCIM/PHOTO/t4old.jpg.
		writer.write("T4OLD.JPG\r\nT4NEW.JPG\r\n\r\n");
		writer.close();

		new FileDb(Application.getInstance(), false).queryLocalDb(record.getPath());

		List<String> queued = new ArrayList<>();
		// Only start_download broadcasts count; each one carries its file name in key_string.
		for (Intent intent : shadowOf(Application.getInstance()).getBroadcastIntents()) {
			if ("start_download".equals(intent.getAction())) {
				queued.add(intent.getStringExtra("key_string"));
			}
		}
		// The single entry shows that the recorded file was skipped and that the blank line queued
		// nothing.
		assertEquals(Arrays.asList("T4NEW.JPG"), queued);
	}
}

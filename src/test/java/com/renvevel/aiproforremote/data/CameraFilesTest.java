package com.renvevel.aiproforremote.data;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadFileListTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/** The camera's file lists as the list screens and DeviceAllInfo read them, and deleting files. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	private static final File CARD = new File("target/standin-sd");

	@Before
	public void setUp() {
		StandIns.up();
	}

	/** The list screens ask for the front files, then the rear ones, and put both together. */
	@Test
	public void listsEachKindFrontAndRear() throws Exception {
		for (String kind : new String[] { "Normal", "Emergency", "Parking", "Photo" }) {
			// A sorted set gives an order-free comparison with the card, and add returning false
			// catches a name listed twice across front and rear.
			TreeSet<String> listed = new TreeSet<String>();
			for (boolean rear : new boolean[] { false, true })
				for (Object node : list(kind, new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi"), rear))
					assertTrue(listed.add(((FileNode) node).mName));
			assertEquals(kind, onCard(kind, "/SD/" + kind + "/"), listed);
		}
	}

	@Test
	public void listFailsWhenTheCameraDoesNotAnswer() throws Exception {
		// The camera URL points at port 1 on loopback, where the test expects no answer, so the
		// task reports failure and the helper returns null.
		assertNull(list("Emergency", new URL("http://127.0.0.1:1/cgi-bin/Config.cgi"), false));
	}

	/** More files than one page of the camera's list: the record file still names each once. */
	@Test
	public void recordFileNamesEveryFileOverSeveralPages() throws Exception {
		List<File> extra = new ArrayList<File>();
		// Adds twenty one-byte front files, named 2000_0101_000000F.MOV through
		// 2000_0101_000019F.MOV.
		for (int i = 0; i < 20; i++)
			extra.add(new File(CARD, String.format("Normal/2000_0101_0000%02dF.MOV", i)));
		try {
			for (File f : extra)
				Files.write(f.toPath(), new byte[] { 1 });
			List<Intent> heard = StandIns.heard("get_recordfile_success");
			DeviceAllInfo.getInstance().pathTransform("share.txt");
			waitFor("the record file", () -> !heard.isEmpty());

			String recordFile = heard.get(0).getStringExtra("key_string");
			assertTrue(recordFile.endsWith("share.txt"));
			List<String> lines = Arrays.asList(UtilAssist.ReadTxtFile(recordFile).split("\n"));
			// The lines are compared as a list with the sorted card names, so the record file must
			// hold each name once and in sorted order.
			assertEquals(new ArrayList<String>(onCard("Normal", "")), lines);
		} finally {
			// The extra files are removed even when an assertion fails, so later listings see the
			// usual card.
			for (File f : extra)
				f.delete();
		}
	}

	@Test
	public void photoThumbnailComesIntoTheCache() {
		// Takes a snapshot through the command channel and keeps the file name that follows the
		// photo folder in the reply's Path line.
		String photo = CameraCommand.sendRequest(CameraCommand.commandCameraSnapshotUrl()).split("Path=/SD/Photo/")[1].trim();
		List<Intent> heard = StandIns.heard("com.renvevel.aiproforremote.image.success");
		DeviceAllInfo.getInstance().addThumb(photo);
		waitFor("the thumbnail", () -> !heard.isEmpty());

		String key = heard.get(0).getStringExtra("key_string");
		assertEquals(photo, key);
		// The cached thumbnail is keyed by that name and is 80 pixels wide.
		assertEquals(80, ThumbnailCache.getInstance().getThumbFromCache(key).getWidth());
	}

	/** The list screens delete a front and rear pair with a progress dialog. */
	@Test
	public void deletesPairFromTheCardStepByStep() throws Exception {
		List<FileNode> pair = new ArrayList<FileNode>();
		for (String name : new String[] { "2000_0202_000000F.MOV", "2000_0202_000000R.MOV" }) {
			Files.write(new File(CARD, "Parking/" + name).toPath(), new byte[] { 1 });
			// The pair is written to the card first so that the deletion has real files to remove.
			pair.add(new FileNode("/SD/Parking/" + name));
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// One progress step per file, so a complete run ends with progress 2.
		progress.setMax(pair.size());
		progress.show();
		new CameraDeleteFile(activity, pair, progress).execute();
		// The task closes the dialog when it finishes, which marks the end of the deletion.
		waitFor("the progress closes", () -> !progress.isShowing());

		assertEquals(2, progress.getProgress());
		assertFalse(new File(CARD, "Parking/2000_0202_000000F.MOV").exists());
		assertFalse(new File(CARD, "Parking/2000_0202_000000R.MOV").exists());
	}

	/** The album's camera list deletes through the command channel. */
	@Test
	public void deletesPhotoThroughTheCommandChannel() throws Exception {
		File photo = new File(CARD, "Photo/2000_0303_000000F.JPG");
		Files.write(photo.toPath(), new byte[] { 1 });
		AmbaDeviceCommand.deleteFile("/SD/Photo/" + photo.getName());
		waitFor("the photo goes", () -> !photo.exists());
	}

	/** The bare names (with prefix) of a card folder's files, sorted. */
	private static TreeSet<String> onCard(String kind, String prefix) {
		TreeSet<String> names = new TreeSet<String>();
		// File.list returns null for a missing folder, so the card folder must exist or this loop
		// throws.
		for (String name : new File(CARD, kind).list())
			names.add(prefix + name);
		return names;
	}

	/** The list DownloadFileListTask hands on, or null when it reports failure. */
	private static List<?> list(String kind, URL cgi, boolean rear) {
		// A one-element array lets the anonymous listener hand its result out. Null means no
		// answer yet, and the "failed" marker keeps a failure apart from that.
		final Object[] result = new Object[1];
		DownloadFileListTask task = new DownloadFileListTask(kind, 0, RuntimeEnvironment.getApplication());
		task.setOnDataFinishedListener(new OnDataFinishedListener() {
			@Override
			public void onDataSuccessfully(Object data) {
				result[0] = data;
			}

			@Override
			public void onDataFailed() {
				result[0] = "failed";
			}
		});
		task.execute(new FileBrowser(cgi, 16, rear));
		waitFor("the list", () -> result[0] != null);
		return result[0] instanceof List ? (List<?>) result[0] : null;
	}
}

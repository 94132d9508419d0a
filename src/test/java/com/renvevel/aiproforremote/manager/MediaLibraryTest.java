/*
 * Checks how MediaLibrary scans the download folder into its picture list and keeps the local
 * media table in step. It also covers thumbnails, deletion during a rescan, missing storage,
 * adding a downloaded file and deleting selected pictures. Each test creates files, opens the
 * album activity through openAlbum and waits for the scan to finish. It then compares
 * MediaLibrary's items, the rows of LocalMediaDatabaseControl, the broadcasts sent and, through
 * daoMaster, the favourites and download-record tables.
 */
package com.renvevel.aiproforremote.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.NormalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.FileDao;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	String dir;
	LocalMediaDatabaseControl table;
	DaoMaster daoMaster;

	@Before
	public void setUp() {
		StandIns.up();
		// Every test's files go in this folder, the one the scan reads.
		dir = FileSystemManager.getInstance().getFileDownDirectory();
		table = LocalMediaDatabaseControl.getInstance();
		// A session on the database named "db", used to read and seed the download-record and
		// favourites tables.
		daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(Application.getInstance(), "db", null).getWritableDatabase());
	}

	/** The album's picture page, once its scan of the download folder has finished. */
	LocalPictureFragment openAlbum() {
		// Creating the activity starts the scan that the rest of openAlbum waits for.
		LocalResAct act = Robolectric.buildActivity(LocalResAct.class, new Intent().putExtra("type", 1)).setup().get();
		StandIns.waitFor("the scan", () -> !MediaLibrary.getInstance().isWorking());
		// Results posted to the main thread by the scan reach the fragment only after the looper
		// is idled.
		ShadowLooper.idleMainLooper();
		return (LocalPictureFragment) act.getSupportFragmentManager().findFragmentById(R.id.act_localres_container);
	}

	static List<String> locations() {
		List<String> list = new ArrayList<>();
		for (AiproMedia media : MediaLibrary.getInstance().getPictureItems()) {
			list.add(media.getLocation());
		}
		return list;
	}

	static boolean sent(String action) {
		// Searches every broadcast the application has sent, not just those since the last call.
		for (Intent intent : shadowOf(Application.getInstance()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void albumListsDownloadedPicturesWithThumbnailsAndDropsRowsOfGoneFiles() throws Exception {
		// Two pictures differing in case, one in the emer subfolder, a video, and a row for a file
		// that does not exist.
		File a = LocalAlbum.jpg(dir + "T4A.JPG");
		File b = LocalAlbum.jpg(dir + "t4b.jpg");
		LocalAlbum.jpg(dir + "emer/T4E.JPG");
		new File(dir + "T4V.MP4").createNewFile();
		String gone = dir + "T4GONE.JPG";
		table.addMedia(new LocalPicture("T4GONE", "1K", gone), 2);

		LocalPictureFragment album = openAlbum();

		// Only the two top-level pictures are listed; the subfolder picture and the video are not.
		assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), new HashSet<>(locations()));
		Set<String> rows = table.getPicture().keySet();
		assertTrue(rows.containsAll(locations()));
		// The row of the file that no longer exists is dropped by the scan.
		assertFalse(rows.contains(gone));
		// Thumbnails are made after the scan, so they are awaited through their completion
		// broadcast.
		StandIns.waitFor("the thumbnails", () -> sent("thumbnail_completely"));
		for (AiproMedia media : MediaLibrary.getInstance().getPictureItems()) {
			assertNotNull(media.getPicture());
		}
		assertEquals(2, album.fileListView.mPictureAdapter.getCount());
	}

	@Test
	public void unreadablePictureGetsNoThumbnailAndIsListedBroken() throws Exception {
		File bad = new File(dir + "T4BAD.JPG");
		Files.write(bad.toPath(), "not a picture".getBytes());
		// Without this, the decoder would turn the text bytes into a bitmap; with it, decoding
		// gives null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);

		LocalPictureFragment album = openAlbum();

		StandIns.waitFor("the thumbnails", () -> sent("thumbnail_completely"));
		assertTrue(table.getMediaBitmapUpdate(bad.getPath()));
		// The bad file is the only picture, so index 0 is it.
		assertNull(MediaLibrary.getInstance().getPictureItems().get(0).getPicture());
		// Drawing the row is what adds the picture to brokenPicList.
		album.fileListView.mPictureAdapter.getView(0, null, null);
		assertEquals(Arrays.asList(bad.getPath()), album.fileListView.mPictureAdapter.brokenPicList);
	}

	@Test
	public void shownPictureCanBeDeletedWhileARescanRuns() throws Exception {
		File a = LocalAlbum.jpg(dir + "T4SHOWN.JPG");
		openAlbum();
		LocalAlbum.jpg(dir + "T4LATE.JPG");
		// Clearing the table makes every file a new row for the rescan.
		table.clearMedia();
		// Holding the table's monitor stops the rescan thread at its first table write.
		synchronized (table) { // the rescan waits at its first new row
			MediaLibrary.getInstance().loadMediaItems(Application.getInstance());
			StandIns.waitFor("the rescan", () -> MediaLibrary.getInstance().mLoadingThread.getState() == Thread.State.BLOCKED);
			// The delete runs while the rescan is stopped, and the assertion requires the file to
			// be gone before the lock is released.
			MediaLibrary.getInstance().deleteMediaList(new ArrayList<>(Arrays.asList(0)));
			assertFalse(a.exists());
		}
	}

	@Test
	public void rescanKeepsTheRowOfAKnownFile() throws Exception {
		File e = LocalAlbum.jpg(dir + "T4URG.JPG");
		// A row with size "OLD" for a file that exists. After the scan, the item still has that
		// size and reports isHaveExpandPicture, so the existing row was used rather than rebuilt.
		table.addMedia(new LocalPicture("T4URG", "OLD", e.getPath()), 3);

		openAlbum();

		AiproMedia item = MediaLibrary.getInstance().getPictureItems().get(0);
		assertTrue(item.isHaveExpandPicture());
		assertEquals("OLD", item.getSize());
	}

	@Test
	public void withoutStorageTheAlbumIsEmptyAndTheTableKept() throws Exception {
		String kept = dir + "T4KEPT.JPG";
		table.addMedia(new LocalPicture("T4KEPT", "1K", kept), 2);
		LocalAlbum.jpg(dir + "T4X.JPG");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// FileUtils is initialised again after the storage state changes.
		FileUtils.getInstance().init();
		try {
			openAlbum();
			assertTrue(locations().isEmpty());
			assertTrue(table.getPicture().containsKey(kept));
		} finally {
			// StandIns.up runs again, as setUp does, since the storage state and FileUtils were
			// changed above.
			StandIns.up();
		}
	}

	@Test
	public void downloadedPictureJoinsTheAlbumAndTheDownloadRecordOnce() throws Exception {
		File f = LocalAlbum.jpg(dir + "t4new.jpg");
		for (int i = 0; i < 2; i++) {
			// Adding the same file twice must still give one album item and one download record.
			MediaLibrary.getInstance().addLocalMedia("t4new.jpg", f.getPath(), MediaLibrary.TYPE_NORMAL, MediaLibrary.TYPE_URGENCY);
			ShadowLooper.idleMainLooper();
		}

		assertEquals(1, locations().stream().filter(f.getPath()::equals).count());
		assertTrue(table.getPicture().get(f.getPath()) instanceof NormalMedia);
		FileDao files = daoMaster.newSession().getFileDao();
		// The record is stored under the upper-cased name, though the file was added in lower
		// case.
		assertEquals(1, files.queryBuilder().where(FileDao.Properties.FileName.eq("T4NEW.JPG"),
				FileDao.Properties.IsDownload.eq(true)).count());
	}

	@Test
	public void deletingSelectedPicturesRemovesFilesItemsAndTheirFavourite() throws Exception {
		File a = LocalAlbum.jpg(dir + "T4DEL.JPG");
		File b = LocalAlbum.jpg(dir + "T4KEEP.JPG");
		CollectDao favourites = daoMaster.newSession().getCollectDao();
		// A favourite for the picture about to be deleted; deleting it must remove this row too.
		favourites.insert(new Collect(null, "T4DEL.JPG", 1));
		LocalPictureFragment album = openAlbum();

		// Function-bar item 0 with the index of the picture to delete. Its confirmation dialog is
		// then accepted.
		album.clickFunctionBarItem(0, Arrays.asList(locations().indexOf(a.getPath())));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(Arrays.asList(b.getPath()), locations());
		assertTrue(sent("localmedia_delmedia"));
		assertEquals(1, album.fileListView.mPictureAdapter.getCount());
		assertEquals(0, favourites.queryBuilder().where(CollectDao.Properties.Name.eq("T4DEL.JPG")).count());
	}
}

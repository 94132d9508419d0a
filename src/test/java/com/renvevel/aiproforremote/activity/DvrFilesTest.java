/*
 * End-to-end Robolectric tests of the album's four DVR lists (normal, event, parking and photo)
 * against the StandIns camera, whose card is the folder under SD. TILES, CATEGORIES and EXTENSIONS
 * run in parallel, so index t names a tile, its card folder and its file extension, and the tests
 * loop over t. The static helpers are shared with the other list tests: open() walks the UI to a
 * list and waits for it to load, row() scrolls a camera path into view, and newPair() writes
 * "2031_" front/rear files, which cameraCard's after() deletes. Expected names always come from
 * reading the card folder.
 */
package com.renvevel.aiproforremote.activity;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.DVRFileFragment;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/** The camera's file lists as the album's DVR page opens them, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DvrFilesTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * A camera path maps into this folder once "/SD" is dropped: new File(SD,
	 * "/SD/Parking/x".substring(4)) is target/standin-sd/Parking/x.
	 */
	public static final File SD = new File("target/standin-sd");
	/** The DVR page's tiles; the normal, event, parking and photo lists. */
	static final int[] TILES = { R.id.lv_item_Video, R.id.lv_item_UrgentVideo, R.id.lv_item_parking_video,
			R.id.lv_item_Picture };
	/**
	 * Same order as TILES; the photo list is the only one with ".JPG".
	 */
	static final String[] CATEGORIES = { "Normal", "Emergency", "Parking", "Photo" };
	static final String[] EXTENSIONS = { ".MOV", ".MOV", ".MOV", ".JPG" };
	/**
	 * Starts at the seconds elapsed in the current UTC day (below 86400, so it fits %06d), which
	 * makes the names differ from one run to the next; each call to newPair takes the next value.
	 */
	private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 86400));

	@Rule
	public final TestRule card = cameraCard();

	/**
	 * Per test: the host's part first; afterwards the test's new files go from the camera's card, and
	 * the camera leaves the playback that the list screens (left open) put it in.
	 */
	public static TestRule cameraCard() {
		// ExternalResource runs after() even when the test fails, so the new files are removed in
		// every case.
		return new ExternalResource() {
			@Override
			protected void before() {
				StandIns.up();
			}

			@Override
			protected void after() {
				// Only names starting with "2031_" are deleted, which are the ones newPair writes;
				// the card's fixed files remain.
				for (String category : CATEGORIES)
					for (File f : new File(SD, category).listFiles())
						if (f.getName().startsWith("2031_"))
							f.delete();
				CameraCommand.sendRequest(CameraCommand.setPlaybackExit());
			}
		};
	}

	/** Launcher → main screen → album tab → DVR page (11) → the tile's list screen, loaded. */
	public static Activity open(int tile) throws Exception {
		MainAct main = StandIns.launch().get();
		main.onClickNavigationBtn(R.id.fragment_item_file);
		page(main, FileResFragment.class).findViewById(R.id.bt_dvr).performClick();
		page(main, DVRFileFragment.class).findViewById(tile).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Builds whichever class the tile's intent names, so one helper serves both DvrFileListAct
		// and DvrEmergenVideoAct.
		final Activity act = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// The loading view disappearing is the signal that the list has loaded.
		waitFor("the list loads", () -> act.findViewById(R.id.video_loading).getVisibility() == View.GONE);
		return act;
	}

	public static View page(MainAct main, Class<? extends Fragment> type) {
		// Hidden fragments of the requested type are skipped, so the page that is shown is
		// returned; if there is none, an AssertionError is thrown.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && !f.isHidden())
				return f.getView();
		throw new AssertionError("no page " + type.getSimpleName());
	}

	public static List<FileNode> list(Activity act) {
		// Only the two list activities are handled; any other Activity fails the cast.
		return act instanceof DvrFileListAct ? ((DvrFileListAct) act).list : ((DvrEmergenVideoAct) act).list;
	}

	public static PullToRefreshListView pull(Activity act) {
		return act instanceof DvrFileListAct ? ((DvrFileListAct) act).myPullRefreshListView
				: ((DvrEmergenVideoAct) act).myPullRefreshListView;
	}

	public static List<String> names(Activity act) {
		List<String> names = new ArrayList<String>();
		for (FileNode node : list(act))
			names.add(node.mName);
		return names;
	}

	/** The row of a camera path, laid out (the list's first child is the pull header). */
	public static View row(Activity act, String path) throws Exception {
		ListView rows = pull(act).getRefreshableView();
		// The list index is shifted by 1 for the pull header, and the child index is taken
		// relative to the first visible position; for example, i = 5 with position 4 first visible
		// gives child 2.
		int i = names(act).indexOf(path);
		assertTrue(path, i >= 0);
		rows.setSelection(i + 1);
		// 20 ms of main-looper time lets the list lay out the rows after setSelection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return rows.getChildAt(i + 1 - rows.getFirstVisiblePosition());
	}

	public static void click(View row, int button) {
		row.findViewById(button).performClick();
		// The row buttons that click() is used for ask for confirmation, so the positive button of
		// the newest dialog is pressed.
		confirm();
	}

	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
	}

	public static int background(View v) {
		// Returns the resource id that the background was created from, so tests can compare it
		// directly with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The camera's files of a category, front and rear, as the lists name them. */
	public static List<String> onCamera(String category) {
		String[] names = new File(SD, category).list();
		// Sorted, because the lists are expected in ascending name order; for example,
		// "2030_x.MOV" in Normal becomes "/SD/Normal/2030_x.MOV".
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
			names[i] = "/SD/" + category + "/" + names[i];
		return Arrays.asList(names);
	}

	/** A new front/rear pair on the camera's card for a list; returns the front file's camera path. */
	public static String newPair(int list) throws Exception {
		// %06d pads with zeros: serial 42 gives "2031_0101_000042".
		String base = String.format("2031_0101_%06d", SERIAL.incrementAndGet());
		for (String side : new String[] { "F", "R" })
			Files.write(new File(SD, CATEGORIES[list] + "/" + base + side + EXTENSIONS[list]).toPath(), (base + side).getBytes());
		return "/SD/" + CATEGORIES[list] + "/" + base + "F" + EXTENSIONS[list];
	}

	public static String partner(String front) {
		// Replaces every "F.", which works because these names contain it exactly once.
		return front.replace("F.", "R.");
	}

	public static File local(String dir, String path) {
		return new File(dir, path.substring(path.lastIndexOf('/') + 1));
	}

	@Test
	public void eachTileListsItsCameraFilesWithThumbnails() throws Exception {
		for (int t = 0; t < TILES.length; t++) {
			Activity act = open(TILES[t]);
			assertEquals(onCamera(CATEGORIES[t]), names(act));
			ListView rows = pull(act).getRefreshableView();
			waitFor("every row's thumbnail", () -> {
				for (int i = 0; i < list(act).size(); i++) {
					// A row that is not laid out counts as not yet ready, so the wait needs every
					// row on screen with its cached bitmap.
					View row = rows.getChildAt(i + 1 - rows.getFirstVisiblePosition());
					Object shown = row == null ? null : ((ImageView) row.findViewById(R.id.preview_thumb)).getDrawable();
					Bitmap thumb = ThumbnailCache.getInstance().getThumbFromCache(list(act).get(i).mName);
					if (thumb == null || !(shown instanceof BitmapDrawable) || ((BitmapDrawable) shown).getBitmap() != thumb)
						return false;
				}
				return true;
			});
		}
	}

	/** A photo thumbnail that arrives repaints the DVR page's photo tile and stays usable in the cache. */
	@Test
	public void arrivingPhotoThumbnailRepaintsThePhotoTile() throws Exception {
		MainAct main = StandIns.launch().get();
		main.onClickNavigationBtn(R.id.fragment_item_file);
		page(main, FileResFragment.class).findViewById(R.id.bt_dvr).performClick();
		ImageView tile = page(main, DVRFileFragment.class).findViewById(R.id.lv_item_Picture);
		Drawable cover = tile.getDrawable();
		// The SERIAL value in the key keeps it apart from the names on the card.
		String key = "/SD/Photo/" + SERIAL.incrementAndGet() + "F.JPG";
		Bitmap thumb = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		ThumbnailCache.getInstance().addThumbToCache(key, thumb);
		UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success", key);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(cover, tile.getDrawable());
		// The tile must show the cached bitmap without recycling it.
		assertFalse(thumb.isRecycled());
	}

	@Test
	public void pullingTheListDownShowsNewCameraFiles() throws Exception {
		// Only the normal and the event lists.
		for (int t = 0; t < 2; t++) {
			Activity act = open(TILES[t]);
			String front = newPair(t);
			PullToRefreshListView pull = pull(act);
			long time = SystemClock.uptimeMillis();
			// DOWN at y = 10, then MOVE events in 30 px steps (10, 40, …, 580), then UP at y =
			// 600, which gives a long drag from the top of the list.
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
			for (int y = 10; y <= 600; y += 30)
				pull.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
			assertTrue(pull.isRefreshing());
			waitFor("the refresh ends", () -> !pull.isRefreshing());
			assertEquals(onCamera(CATEGORIES[t]), names(act));
			assertTrue(names(act).contains(front));
		}
	}

	@Test
	public void tappingAVideoPlaysItFromTheCamera() throws Exception {
		// The three video tiles; the photo tile does not play.
		for (int t = 0; t < 3; t++) {
			Activity act = open(TILES[t]);
			// The last row, so row() has to scroll before it can click.
			String path = list(act).get(list(act).size() - 1).mName;
			row(act, path).performClick();
			Intent play = shadowOf(act).getNextStartedActivity();
			assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
			assertEquals("http://" + Application.DVR_IP + path, play.getStringExtra("intent-extra_playurl"));
			// The list of all URLs holds one entry per listed file.
			assertEquals(list(act).size(), play.getStringArrayListExtra("intent-extra_playurl_all").size());
		}
	}

	/** Event and parking videos show the download's progress; the others only mark the row. */
	@Test
	public void downloadingOneFilePutsItInItsFolderAndMarksIt() throws Exception {
		FileSystemManager dirs = FileSystemManager.getInstance();
		// In the same order as TILES; the normal and photo lists share the download folder.
		String[] folders = { dirs.getFileDownDirectory(), dirs.getEmerFileDownDirectory(),
				dirs.getParkingFileDownDirectory(), dirs.getFileDownDirectory() };
		for (int t = 0; t < TILES.length; t++) {
			String front = newPair(t);
			Activity act = open(TILES[t]);
			click(row(act, front), R.id.preview_download_btn);
			Dialog progress = ShadowDialog.getLatestDialog();
			// Only t = 1 (event) and t = 2 (parking) show a ProgressDialog.
			boolean showsProgress = t == 1 || t == 2;
			assertEquals(showsProgress, progress instanceof ProgressDialog && progress.isShowing());
			File file = local(folders[t], front);
			// The row is looked up again on every poll, because list views reuse row views.
			waitFor("the download is marked", () -> file.length() > 0 && background(row(act, front).findViewById(R.id.preview_download_btn))
					== R.drawable.download_sel);
			assertArrayEquals(Files.readAllBytes(new File(SD, front.substring(4)).toPath()), Files.readAllBytes(file.toPath()));
			if (showsProgress) {
				assertFalse(progress.isShowing());
				// The progress maximum equals the file's length in bytes.
				assertEquals(file.length(), ((ProgressDialog) progress).getMax());
			}
		}
	}

	@Test
	public void aFailedDownloadClosesItsProgressAndLeavesNoFile() throws Exception {
		String front = newPair(2);
		Activity act = open(TILES[2]);
		// The card file is removed after the list has loaded, so the row is still there but its
		// download fails.
		new File(SD, front.substring(4)).delete();
		click(row(act, front), R.id.preview_download_btn);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the progress closes", () -> !progress.isShowing());
		assertFalse(local(FileSystemManager.getInstance().getParkingFileDownDirectory(), front).exists());
		// After the failure, the row keeps its not-downloaded drawable.
		assertEquals(R.drawable.download, background(row(act, front).findViewById(R.id.preview_download_btn)));
	}

	/** The parking list stands for the three lists of DvrFileListAct; the event list has its own. */
	@Test
	public void downloadingSelectedFilesShowsProgressAndFillsTheFolder() throws Exception {
		FileSystemManager dirs = FileSystemManager.getInstance();
		String[] folders = { dirs.getParkingFileDownDirectory(), dirs.getEmerFileDownDirectory() };
		// t = 2 (parking) and then t = 1 (event); folders[2 - t] maps these to index 0 and index
		// 1.
		for (int t = 2; t > 0; t--) {
			String[] fronts = { newPair(t), newPair(t) };
			String folder = folders[2 - t];
			Activity act = open(TILES[t]);
			// The first tap enters selection mode and the second starts the batch, with the row
			// clicks in between selecting the rows.
			act.findViewById(R.id.ic_download).performClick();
			for (String front : fronts)
				row(act, front).performClick();
			act.findViewById(R.id.ic_download).performClick();
			waitFor("both downloads", () -> local(folder, fronts[0]).length() > 0 && local(folder, fronts[1]).length() > 0);
			// The batch's dialog showed each file's progress and is hidden after the last one.
			waitFor("the batch's dialog hides", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
			for (String front : fronts) {
				// Only the selected front files are downloaded, not their partners.
				assertFalse(local(folder, partner(front)).exists());
				assertEquals(R.drawable.download_sel, background(row(act, front).findViewById(R.id.preview_download_btn)));
			}
		}
	}

	@Test
	public void aBatchWhoseLastFileFailsHidesItsDialog() throws Exception {
		String front = newPair(2);
		Activity act = open(TILES[2]);
		new File(SD, front.substring(4)).delete();
		act.findViewById(R.id.ic_download).performClick();
		row(act, front).performClick();
		// Kept so that the wait needs a dialog newer than any that existed before the batch.
		Dialog before = ShadowDialog.getLatestDialog();
		act.findViewById(R.id.ic_download).performClick();
		waitFor("the batch's dialog hides", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A batch of 301 files (failing ones, each with its toast), with no cancel before it, all start. */
	@Test
	public void moreThanThreeHundredDownloadsAllStart() throws Exception {
		Activity act = open(TILES[2]);
		ProgressDialog dialog = new ProgressDialog(act);
		AsyncHttpClient client = new SyncHttpClient();
		// Static state of AiproInternet is reset, so that earlier tests do not affect this batch.
		AiproInternet.downloadCount = 0;
		AiproInternet.setIsShowing(true);
		int toasts = ShadowToast.shownToastCount();
		// None of these 2031_0102 names exists on the card, so each of the 301 calls fails and
		// shows a toast; 301 is also passed as the batch total.
		for (int i = 0; i < 301; i++)
			AiproInternet.DownloadFile(client, dialog, String.format("/SD/Parking/2031_0102_%06dF.MOV", i), 301,
					FileSystemManager.getInstance().getParkingFileDownDirectory(), act, false);
		// Each wait only needs one more failure to arrive, not the whole batch, until all 301
		// toasts have been shown.
		while (ShadowToast.shownToastCount() < toasts + 301) { // the batch takes longer than one wait
			int failed = ShadowToast.shownToastCount();
			waitFor("the batch's next failure", () -> ShadowToast.shownToastCount() > failed);
		}
		waitFor("the batch's dialog hides", () -> !dialog.isShowing());
	}

	@Test
	public void deletingARowDeletesTheFileAndItsPartnerOnTheCamera() throws Exception {
		for (int t = 0; t < TILES.length; t++) {
			String front = newPair(t);
			Activity act = open(TILES[t]);
			click(row(act, front), R.id.preview_del_btn);
			waitFor("the row goes", () -> !names(act).contains(front));
			assertFalse(names(act).contains(partner(front)));
			// Both the front file and its partner have to leave the card.
			waitFor("both files go from the card", () -> !new File(SD, front.substring(4)).exists() && !new File(SD, partner(front).substring(4)).exists());
			assertEquals(onCamera(CATEGORIES[t]), names(act));
		}
	}

	@Test
	public void deletingSelectedFilesDeletesThemAndTheirPartnersOnTheCamera() throws Exception {
		// Parking first, then event.
		for (int t = 2; t > 0; t--) {
			String[] fronts = { newPair(t), newPair(t) };
			Activity act = open(TILES[t]);
			act.findViewById(R.id.ic_delete).performClick();
			for (String front : fronts)
				row(act, front).performClick();
			act.findViewById(R.id.ic_delete).performClick();
			// Deleting the selection asks for confirmation, and then a ProgressDialog runs.
			confirm();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitFor("the progress closes", () -> !progress.isShowing());
			assertEquals(onCamera(CATEGORIES[t]), names(act));
			for (String front : fronts)
				assertFalse(new File(SD, partner(front).substring(4)).exists() || names(act).contains(front));
		}
	}

	/** Normal videos and photos can be marked; a file not yet on the phone is downloaded first. */
	@Test
	public void collectingAFileDownloadsItAndMarksItFavourite() throws Exception {
		// t = 0 and t = 3, the normal and the photo lists.
		for (int t = 0; t < TILES.length; t += 3) {
			String front = newPair(t);
			Activity act = open(TILES[t]);
			click(row(act, front), R.id.preview_collect_btn);
			File file = local(FileSystemManager.getInstance().getFileDownDirectory(), front);
			waitFor("the download", () -> file.length() > 0);
			// Rebinds the rows so that the collect button's background reflects the new mark.
			pull(act).getRefreshableView().invalidateViews();
			assertEquals(R.drawable.collect_sel, background(row(act, front).findViewById(R.id.preview_collect_btn)));

			// A second tap unmarks the file with no confirm step, which is why click() is not used
			// here.
			row(act, front).findViewById(R.id.preview_collect_btn).performClick();
			pull(act).getRefreshableView().invalidateViews();
			assertEquals(R.drawable.collect, background(row(act, front).findViewById(R.id.preview_collect_btn)));
		}
	}
}

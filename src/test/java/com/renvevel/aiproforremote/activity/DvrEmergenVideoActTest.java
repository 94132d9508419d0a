/*
 * Tests of the event-video list DvrEmergenVideoAct, built on DvrFilesTest's static helpers and on
 * its cameraCard rule for setting up and clearing the camera. The tests read the activity's fields
 * directly (list, adapter.SelectItem, relativeLayout, myPullRefreshListView), so renaming any of
 * these fields breaks them. One test points Application.DVR_IP at an unreachable port partway
 * through loading and restores it in a finally block, so that later tests still reach the camera.
 */
package com.renvevel.aiproforremote.activity;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static com.renvevel.aiproforremote.activity.DvrFilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.DVRFileFragment;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The event list's rules for its rows and its selection. */
@RunWith(RobolectricTestRunner.class)
public class DvrEmergenVideoActTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Rule
	public final TestRule card = cameraCard();

	/** Downloads and thumbnails of other screens' files are broadcast to every list. */
	@Test
	public void broadcastsOfFilesNotListedLeaveTheRowsAlone() throws Exception {
		DvrEmergenVideoAct act = (DvrEmergenVideoAct) open(R.id.lv_item_UrgentVideo);
		String first = act.list.get(0).mName;
		// Child 0 is the pull header, so child 1 is the row of list index 0.
		View row = pull(act).getRefreshableView().getChildAt(1);
		ImageView thumb = (ImageView) row.findViewById(R.id.preview_thumb);
		// The wait ends only when the shown bitmap is the very instance cached for the first file,
		// so that the later assertSame compares like with like.
		waitFor("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap() == ThumbnailCache.getInstance().getThumbFromCache(first));
		Bitmap shown = ThumbnailCache.getInstance().getThumbFromCache(first);

		// Neither path is in this list: the first lies outside /SD, and the second is in the
		// Normal folder, not the Emergency folder.
		UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", "/elsewhere/OTHER.MOV");
		UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success", "/SD/Normal/OTHER.MOV");
		// Runs the broadcast receivers before the row is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The download button keeps its not-downloaded drawable, and the thumbnail keeps the same
		// bitmap instance.
		assertEquals(R.drawable.download, background(row.findViewById(R.id.preview_download_btn)));
		assertSame(shown, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}

	/** The camera gone after the front listing: the list shows the front files, sorted, and stops loading. */
	@Test
	public void rearListingFailingOnOpenShowsTheFrontFiles() throws Exception {
		// The same navigation as DvrFilesTest.open, but the activity is built here so that the
		// address can change between setup and loading.
		MainAct main = StandIns.launch().get();
		main.onClickNavigationBtn(R.id.fragment_item_file);
		page(main, FileResFragment.class).findViewById(R.id.bt_dvr).performClick();
		page(main, DVRFileFragment.class).findViewById(R.id.lv_item_UrgentVideo).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		String camera = Application.DVR_IP;
		DvrEmergenVideoAct act;
		try {
			// the camera answers the front listing only once it is out of reach
			synchronized (StandIns.camera) {
				act = Robolectric.buildActivity(DvrEmergenVideoAct.class, next).setup().get();
				// Port 1 on localhost, changed while the lock is still held, so the camera's front
				// answer comes only after the address has changed.
				Application.DVR_IP = "127.0.0.1:1";
			}
			waitFor("the list loads", () -> act.findViewById(R.id.video_loading).getVisibility() == View.GONE);
		} finally {
			// Restored even when the wait fails, because DVR_IP is static and shared by every
			// test.
			Application.DVR_IP = camera;
		}
		List<String> front = new ArrayList<String>();
		// The expected list keeps only the names that partner() changes, that is, those containing
		// "F.": "…F.MOV" is kept and "…R.MOV" is dropped; onCamera() has already sorted them.
		for (String name : onCamera("Emergency"))
			if (!partner(name).equals(name))
				front.add(name);
		assertEquals(front, names(act));
	}

	@Test
	public void leavingSelectionHidesItsBarAndForgetsTheSelection() throws Exception {
		DvrEmergenVideoAct act = (DvrEmergenVideoAct) open(R.id.lv_item_UrgentVideo);
		String first = act.list.get(0).mName;
		// The first call enters selection mode and shows the bar.
		act.onClickChooseBtn();
		assertEquals(View.VISIBLE, act.relativeLayout.getVisibility());
		row(act, first).performClick();
		// In selection mode, a row click adds the row to SelectItem instead of opening the file.
		assertEquals(1, act.adapter.SelectItem.size());

		// The second call leaves selection mode; the third enters it again, and the selection has
		// to start out empty, with the row's checkbox cleared.
		act.onClickChooseBtn();
		assertEquals(View.GONE, act.relativeLayout.getVisibility());
		act.onClickChooseBtn();
		assertTrue(act.adapter.SelectItem.isEmpty());
		assertFalse(((CheckBox) row(act, first).findViewById(R.id.cb_select)).isChecked());
	}
}

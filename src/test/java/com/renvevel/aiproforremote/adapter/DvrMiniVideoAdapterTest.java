/*
 * Checks the favourite button on a camera video row. A cancelled confirmation leaves the row
 * unmarked. A file already downloaded to the phone is marked at once, with no new dialog. Each
 * check rebinds the list and reads the button's background drawable, and the card rule supplies
 * the camera card that holds the pair the test creates.
 */
package com.renvevel.aiproforremote.adapter;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static com.renvevel.aiproforremote.activity.DvrFilesTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Marking a camera video as favourite from the normal-video list. */
@RunWith(RobolectricTestRunner.class)
public class DvrMiniVideoAdapterTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Rule
	public final TestRule card = cameraCard();

	/**
	 * Invalidating the list's views makes every visible row rebind, so the drawable read next
	 * shows the current favourite state rather than the state when the row was last bound.
	 */
	static int collectMark(Activity act, String path) throws Exception {
		pull(act).getRefreshableView().invalidateViews();
		return background(row(act, path).findViewById(R.id.preview_collect_btn));
	}

	@Test
	public void cancelledCollectStaysUnmarkedAndADownloadedFileIsMarkedWithoutAsking() throws Exception {
		String front = newPair(0);
		Activity act = open(R.id.lv_item_Video);
		row(act, front).findViewById(R.id.preview_collect_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_negative).performClick();
		assertEquals(R.drawable.collect, collectMark(act, front));

		click(row(act, front), R.id.preview_download_btn);
		File file = local(FileSystemManager.getInstance().getFileDownDirectory(), front);
		waitFor("the download", () -> file.length() > 0);
		Dialog shown = ShadowDialog.getLatestDialog();
		View collect = row(act, front).findViewById(R.id.preview_collect_btn);
		collect.performClick();
		// The same dialog object still being the latest one proves that this click opened no
		// confirmation.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.collect_sel, collectMark(act, front));
	}
}

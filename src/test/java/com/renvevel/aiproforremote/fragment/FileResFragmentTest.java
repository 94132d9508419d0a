/*
 * Opens the album page from the main screen's bar and checks three things: the per-kind counts
 * rise with new local files, each cover image loads, and each tile starts its list screen with the
 * expected extras. The count helper reads the number in brackets from a label, and the last wait
 * lets the page's background cover work finish before the test ends.
 */
package com.renvevel.aiproforremote.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.Collect;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileResFragmentTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	ActivityController<MainAct> main;

	@Before
	public void setUp() {
		StandIns.up();
		main = StandIns.launch();
		main.get().findViewById(R.id.fragment_item_file).performClick();
		StandIns.waitFor("the album page", () -> main.get().findViewById(R.id.tv_item_localVideo) != null);
	}

	int count(int id) {
		String label = ((TextView) main.get().findViewById(id)).getText().toString();
		// Takes the digits between the first '(' and the first ')', so a label such as "Video
		// (12)" gives 12; a label without both brackets throws.
		return Integer.parseInt(label.substring(label.indexOf('(') + 1, label.indexOf(')')));
	}

	@Test
	public void albumCountsNewDownloadsShowsCoversAndOpensEachList() throws Exception {
		int pictures = count(R.id.tv_item_localPicture), videos = count(R.id.tv_item_localVideo),
				events = count(R.id.tv_item_UrgentVideo);
		// Adds one picture and one video to the root album folder and one video under emer/, each
		// expected to raise exactly one count.
		LocalAlbum.put("", ".JPG");
		LocalAlbum.put("", ".MOV");
		LocalAlbum.put("emer/", ".MOV");
		// Pausing and resuming makes the page count again.
		main.pause().resume();
		StandIns.waitFor("the new picture counted", () -> count(R.id.tv_item_localPicture) == pictures + 1);
		assertEquals(videos + 1, count(R.id.tv_item_localVideo));
		assertEquals(events + 1, count(R.id.tv_item_UrgentVideo));
		for (int cover : new int[] { R.id.lv_rewind_item_localPicture, R.id.lv_rewind_item_localVideo, R.id.lv_rewind_item_UrgentVideo }) {
			StandIns.waitFor("the cover", () -> ((ImageView) main.get().findViewById(cover)).getDrawable() != null);
		}

		// Each row holds the tile's id, the expected type extra and the expected isUrgent extra.
		int[][] tiles = { { R.id.lv_item_localPicture, 1, 0 }, { R.id.lv_item_localVideo, 2, 0 },
				{ R.id.lv_item_UrgentVideo, 2, 1 }, { R.id.lv_item_parking_video, 2, 2 } };
		for (int[] tile : tiles) {
			main.get().findViewById(tile[0]).performClick();
			Intent list = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(LocalResAct.class.getName(), list.getComponent().getClassName());
			assertEquals(tile[1], list.getIntExtra("type", 0));
			assertEquals(tile[2], list.getIntExtra("isUrgent", 0));
		}
		main.get().findViewById(R.id.lv_item_collect).performClick();
		assertEquals(Collect.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// Inner classes of the fragment are named with a '$' after its class name, so no live
		// thread with such a frame means its cover threads have ended.
		StandIns.waitFor("the cover threads end", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays
				.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(FileResFragment.class.getName() + "$"))));
	}
}

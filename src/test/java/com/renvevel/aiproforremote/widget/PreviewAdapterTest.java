/*
 * Builds one adapter row view under Robolectric, clicks it, and checks that the click started
 * CloudLivePayerAct for that row's file, not as a live stream.
 */
package com.renvevel.aiproforremote.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewAdapterTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/** A tapped row of the normal-video list opens the player on that video's stream. */
	@Test
	public void tappingAVideoRowOpensThePlayer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(Collections.<String, Object>singletonMap("fileName", "2031_0101_000001F.MP4"));
		PreviewAdapter adapter = new PreviewAdapter(activity, rows, 1, 0, true, null);

		adapter.getView(0, null, new FrameLayout(activity)).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		// getComponent() is null for an implicit intent, so mapping it to null makes the assert
		// fail normally instead of throwing a NullPointerException.
		assertEquals(CloudLivePayerAct.class.getName(), play.getComponent() == null ? null : play.getComponent().getClassName());
		assertTrue(play.getStringExtra("intent-extra_playurl").endsWith("/2031_0101_000001F.MP4"));
		// With true as the default, this passes only if the adapter puts the extra in explicitly
		// as false.
		assertFalse(play.getBooleanExtra("intent-extra_islive", true));
	}
}

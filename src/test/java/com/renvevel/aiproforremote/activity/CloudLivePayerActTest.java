/*
 * Robolectric tests of the full-screen players, with each media URL registered in
 * ShadowMediaPlayer so that the shadow player can prepare and finish it. setUp writes two blank
 * clips to the card folder and registers each clip's camera URL as a 2000 ms clip. Each test then
 * opens PlaybackActivity or CloudLivePayerAct through open(), which also stores the activity's
 * player_surface view in the shared surface field. player() reads the MediaPlayer that this view
 * holds at the moment of the call, and waitFor polls because playback moves on asynchronously.
 */
package com.renvevel.aiproforremote.activity;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static com.renvevel.aiproforremote.fragment.StreamPlayerFragmentTest.liveUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.adapter.DvrParkingVideoAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.widget.LockDialog;
import com.renvevel.aiproforremote.widget.VideoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/** The full-screen player: camera videos in PlaybackActivity as the Dvr*Adapters start it, and live streams. */
@RunWith(RobolectricTestRunner.class)
public class CloudLivePayerActTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * Two clips, in order, so that the list test can see playback move from index 0 to index 1.
	 */
	private static final String[] CLIPS = { "2030_0101_000000F.MOV", "2030_0101_000100F.MOV" };
	/**
	 * A relative path, so it resolves against the working directory; setUp writes the clips here
	 * and tearDown removes them.
	 */
	private final File card = new File("target/standin-sd/Parking");
	/**
	 * urls[i] is the camera HTTP address of CLIPS[i], filled in setUp at the same index.
	 */
	private String[] urls = new String[CLIPS.length];
	/**
	 * Set by open(); player() and the waitFor lambdas read it, so open() has to run before them.
	 */
	private VideoViewer surface;

	@Before
	public void setUp() throws Exception {
		StandIns.up();
		// Only onCreate runs for the launcher activity here; it is not started or resumed.
		Robolectric.buildActivity(StartActAit.class).create();
		for (int i = 0; i < CLIPS.length; i++) {
			// 4096 zero bytes; the shadow player takes the clip's length from its registered
			// MediaInfo, not from this file.
			Files.write(new File(card, CLIPS[i]).toPath(), new byte[4096]);
			urls[i] = "http://" + Application.DVR_IP + "/SD/Parking/" + CLIPS[i];
			// MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay, so each clip
			// finishes after two simulated seconds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls[i]), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
	}

	@After
	public void tearDown() {
		for (String clip : CLIPS)
			new File(card, clip).delete();
	}

	@Test
	public void parkingVideoPlaysInPlaybackActivity() throws Exception {
		// A bare host activity, so the intent the row starts can be read back from its shadow.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		DvrParkingVideoAdapter adapter = new DvrParkingVideoAdapter(list, Arrays.asList(
				new FileNode("/SD/Parking/" + CLIPS[0]), new FileNode("/SD/Parking/" + CLIPS[1])), 3, 0, true,
				new LockDialog(list));
		// A null convertView makes getView inflate a new row; the click is expected to start an
		// activity rather than play the clip in place.
		adapter.getView(0, null, new FrameLayout(list)).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());

		// The captured intent is passed on unchanged, so the player gets exactly the extras that
		// the adapter set.
		open(PlaybackActivity.class, intent);
		waitFor("the video plays", surface::isPlaying);
		assertEquals(DataSource.toDataSource(urls[0]), shadowOf(player()).getDataSource());
	}

	@Test
	public void recordedVideosPlayOnThroughTheList() throws Exception {
		Intent intent = new Intent().putExtra("intent-extra_playurl", urls[0])
				.putStringArrayListExtra("intent-extra_playurl_all", new java.util.ArrayList<>(Arrays.asList(urls)))
				.putExtra("intent-extra_playfilename", CLIPS[0]).putExtra("intent-extra_islive", false);
		TextView title = open(PlaybackActivity.class, intent).findViewById(R.id.tv_playfilename);
		waitFor("the first video plays", surface::isPlaying);
		assertEquals(CLIPS[0], title.getText().toString());
		// Both conditions are needed: isPlaying alone is already true while the first clip plays,
		// so the source check is what proves the switch to urls[1].
		waitFor("the next video plays", () -> surface.isPlaying()
				&& DataSource.toDataSource(urls[1]).equals(shadowOf(player()).getDataSource()));
		assertEquals(CLIPS[1], title.getText().toString());
		// Kept so that the end and the identity checks refer to the same player object.
		MediaPlayer last = player();
		waitFor("the last video ends", () -> shadowOf(last).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		// No clip follows the last one, so the view must keep this player and not open another.
		assertSame(last, player());
	}

	@Test
	public void liveStreamIsOpenedAgainWhenItEnds() throws Exception {
		String url = liveUrl("rtsp://" + Application.DVR_IP + "/liveRTSP/av4");
		// A 1000 ms duration makes the live stream end quickly and triggers the reopen path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent().putExtra("intent-extra_playurl", url).putExtra("intent-extra_islive", true);
		TextView tip = open(CloudLivePayerAct.class, intent).findViewById(R.id.tv_connectTip);
		waitFor("the stream plays", surface::isPlaying);
		// Kept so that a reopen can be recognised as a different MediaPlayer instance.
		MediaPlayer first = player();
		waitFor("the end is told", () -> Application.getAppString(R.string.tip_camera_connect)
				.equals(tip.getText().toString()));
		// A reopen means three things together: a new player object, playback running, and the
		// connect tip cleared.
		waitFor("the stream is opened again", () -> player() != first && surface.isPlaying()
				&& tip.getText().length() == 0);
	}

	private Activity open(Class<? extends Activity> player, Intent intent) {
		// setClass overwrites the intent's component, so one intent can be aimed at either player;
		// setup() runs the activity through create, start and resume.
		Activity a = Robolectric.buildActivity(player, intent.setClass(Application.getInstance(), player)).setup().get();
		surface = a.findViewById(R.id.player_surface);
		return a;
	}

	private MediaPlayer player() {
		// Reflection on VideoViewer's private mMediaPlayer field; renaming that field breaks every
		// test in this class.
		return ReflectionHelpers.getField(surface, "mMediaPlayer");
	}
}

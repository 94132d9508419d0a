/*
 * Checks that opening the file page of the main activity fills both album thumbnails: a frame from
 * a local video and a picture thumbnail. The video frame is registered with
 * ShadowMediaMetadataRetriever under the exact path the page asks for. The test then checks that
 * the cached frame is scaled and is the same bitmap shown.
 */
package com.renvevel.aiproforremote.util.thumbnail;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Test
	public void albumPageShowsAVideoFrameAndAPictureThumbnail() throws Exception {
		StandIns.up();
		String dir = FileSystemManager.getInstance().getFileDownDirectory();
		LocalAlbum.jpg(dir + "T4P.JPG");
		new File(dir + "T4V.MP4").createNewFile();
		// The page asks for the frame of its folder + "/" + name.
		String video = dir + "/T4V.MP4";
		// A 360 by 240 frame at time 1 is returned for that path.
		ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888));
		MainAct main = StandIns.launch().get();

		main.onClickNavigationBtn(R.id.fragment_item_file);

		ImageView videoThumb = main.findViewById(R.id.lv_rewind_item_localVideo);
		ImageView pictureThumb = main.findViewById(R.id.lv_rewind_item_localPicture);
		// Thumbnails load asynchronously, so the test waits until both image views have a
		// drawable.
		StandIns.waitFor("both thumbnails", () -> videoThumb.getDrawable() != null && pictureThumb.getDrawable() != null);
		Bitmap frame = ThumbnailCache.getInstance().getThumbFromCache(video);
		// 180 is half of the 360-pixel source width, so the cached frame is scaled down.
		assertEquals(180, frame.getWidth());
		// The same instance, not a copy, shows the view displays the cached bitmap.
		assertSame(frame, ((BitmapDrawable) videoThumb.getDrawable()).getBitmap());
	}

}

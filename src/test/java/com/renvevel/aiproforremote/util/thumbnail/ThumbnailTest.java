package com.renvevel.aiproforremote.util.thumbnail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.renvevel.aiproforremote.Album;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.StartActAit;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.ThumbnailCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {

	@Test
	public void albumPageShowsAVideoFrameAndAPictureThumbnail() throws Exception {
		String dir = Album.mount();
		Album.jpg(dir + "T4P.JPG");
		new File(dir + "T4V.MP4").createNewFile();
		// The page asks for the frame of its folder + "/" + name.
		String video = dir + "/T4V.MP4";
		ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888));
		Intent next = shadowOf(Robolectric.buildActivity(StartActAit.class).create().get()).getNextStartedActivity();
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();

		main.onClickNavigationBtn(R.id.fragment_item_file);

		ImageView videoThumb = main.findViewById(R.id.lv_rewind_item_localVideo);
		ImageView pictureThumb = main.findViewById(R.id.lv_rewind_item_localPicture);
		Album.waitFor(() -> videoThumb.getDrawable() != null && pictureThumb.getDrawable() != null);
		Bitmap frame = ThumbnailCache.getInstance().getThumbFromCache(video);
		assertEquals(180, frame.getWidth());
		assertSame(frame, ((BitmapDrawable) videoThumb.getDrawable()).getBitmap());
	}

}

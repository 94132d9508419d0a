/*
 * A cache hit is shown at once on the calling thread. A miss starts an AsyncTask that reads a
 * frame in the background, scales it to 180 by 120, caches it, and sets it on the view back on the
 * UI thread. Callers must tag the view with the path first; otherwise the thumbnail is cached but
 * not shown.
 */
package com.renvevel.aiproforremote.util.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renvevel.aiproforremote.function.ThumbnailCache;

import java.io.IOException;

/**
 * Shows a video's thumbnail, a frame taken from the file, in an ImageView. Frames are cached in
 * ThumbnailCache under the video path; the view is set only if its tag is still that path.
 */
public class MyVideoThumbLoader {
	static final int THUMB_WIDTH = 180;
	static final int THUMB_HEIGHT = 120;

	public void showThumbByAsynctack(String videoPath, ImageView iv) {
		Bitmap cached = ThumbnailCache.getInstance().getThumbFromCache(videoPath);
		if (cached != null) {
			iv.setImageBitmap(cached);
		} else {
			new VideoThumbTask(iv, videoPath).execute();
		}
	}

	class VideoThumbTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imgView;
		private final String path;

		VideoThumbTask(ImageView imageView, String path) {
			this.imgView = imageView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap frame = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				frame = retriever.getFrameAtTime();
			} catch (RuntimeException e) {
				// A file the retriever cannot open leaves frame null, so the task returns null and
				// the view keeps its current picture.
				e.printStackTrace();
			} finally {
				try {
					// The retriever is released on every path; release is declared to throw
					// IOException, hence the inner catch.
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (frame == null) {
				return null;
			}
			// Center-crops and scales to 180x120 and recycles the full frame, which is not used
			// after this.
			Bitmap thumb = ThumbnailUtils.extractThumbnail(frame, THUMB_WIDTH, THUMB_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			ThumbnailCache.getInstance().addThumbToCache(path, thumb);
			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A view reused for another item carries a new tag, so a late result for the old path
			// is dropped.
			if (bitmap != null && path.equals(imgView.getTag())) {
				imgView.setImageBitmap(bitmap);
			}
		}
	}
}

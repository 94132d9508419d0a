package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the outside gesture-image library's GestureImageByFile, which no registry serves:
 * an ImageView that shows the picture file it is given. Only the member the app calls
 * (setImagePath, from widget/PicPlayListAdapter) is here; the library's pinch and pan are not.
 */
public class GestureImageByFile extends ImageView {

	public GestureImageByFile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Decodes the file on the calling thread and shows it on the UI thread. */
	public void setImagePath(String path) {
		final Bitmap bitmap = BitmapFactory.decodeFile(path);
		post(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(bitmap);
			}
		});
	}
}

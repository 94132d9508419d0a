/*
 * Decodes each drawable id once and returns that same Bitmap later; synchronized so two threads
 * cannot decode one id twice.
 */
package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;

/** Drawable resources decoded once and kept as Bitmaps. */
public class BitmapCache {

	private static final SparseArray<Bitmap> sBitmaps = new SparseArray<Bitmap>();

	public static synchronized Bitmap GetFromResource(View view, int drawableId) {
		Bitmap bitmap = sBitmaps.get(drawableId);
		if (bitmap == null) {
			// A failed decode stores null, so that id is decoded again next time.
			bitmap = BitmapFactory.decodeResource(view.getResources(), drawableId);
			sBitmaps.put(drawableId, bitmap);
		}
		return bitmap;
	}
}

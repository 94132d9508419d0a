package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Process-wide memory cache of thumbnails, keyed by file name, path or URL; least recently used go first. */
public class ThumbnailCache {

	private final LruCache<String, Bitmap> mCache;

	private static class ThumbnailCacheProduce {
		static ThumbnailCache instance = new ThumbnailCache();
	}

	public static ThumbnailCache getInstance() {
		return ThumbnailCacheProduce.instance;
	}

	private ThumbnailCache() {
		// An eighth of the heap, counted in KB.
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	/** Returns null when nothing is cached under the key. */
	public Bitmap getThumbFromCache(String key) {
		return mCache.get(key);
	}

	/** A null bitmap (a failed decode) is not cached. */
	public void addThumbToCache(String key, Bitmap bmp) {
		if (bmp != null) {
			mCache.put(key, bmp);
		}
	}
}

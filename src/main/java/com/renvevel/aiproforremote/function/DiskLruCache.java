package com.renvevel.aiproforremote.function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of thumbnails with the stream API its callers use; the journal and eviction are
 * Glide's bundled com.bumptech.glide.disklrucache.DiskLruCache, which this hands on to.
 */
public final class DiskLruCache {

	private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

	private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
		mCache = cache;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	/** Returns null when the key has no readable entry. */
	public Snapshot get(String key) throws IOException {
		com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
		return value == null ? null : new Snapshot(value);
	}

	/** Returns null when another edit of the key is in progress. */
	public Editor edit(String key) throws IOException {
		com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
		return editor == null ? null : new Editor(editor);
	}

	public void flush() throws IOException {
		mCache.flush();
	}

	public final class Snapshot {
		private final com.bumptech.glide.disklrucache.DiskLruCache.Value mValue;

		Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
			mValue = value;
		}

		public InputStream getInputStream(int index) throws IOException {
			return new FileInputStream(mValue.getFile(index));
		}
	}

	public final class Editor {
		private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;

		Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
			mEditor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(mEditor.getFile(index));
		}

		public void commit() throws IOException {
			mEditor.commit();
		}
	}
}

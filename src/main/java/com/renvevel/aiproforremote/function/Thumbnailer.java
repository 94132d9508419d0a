package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.LinkedList;

/**
 * Queue of album items waiting for a thumbnail. A worker thread scales each picture down, stores
 * it in the localmedia table (where AiproMedia.getPicture reads it) and, once the queue is empty,
 * broadcasts "thumbnail_completely".
 */
public class Thumbnailer implements Runnable {
	static final String TAG = "Aipro-Thumbnailer";
	static final int THUMB_WIDTH = 180;
	static final int THUMB_HEIGHT = 120;

	private final LinkedList<AiproMedia> mJobs = new LinkedList<AiproMedia>();
	private Thread mThread;
	private Context mContext;

	void Logd(String msg) {
		Application.Logd(TAG, msg);
	}

	private static class ThumbnailerProduce {
		static Thumbnailer instance = new Thumbnailer();
	}

	public static Thumbnailer getInstance() {
		return ThumbnailerProduce.instance;
	}

	public synchronized void clearJobs() {
		mJobs.clear();
	}

	public synchronized void addJob(AiproMedia media) {
		mJobs.add(media);
	}

	/** Starts the worker unless it is already running; a running worker also takes the new jobs. */
	public synchronized void start(Context context) {
		mContext = context;
		if (mThread == null) {
			mThread = new Thread(this, TAG);
			mThread.start();
		}
	}

	private synchronized AiproMedia nextJob() {
		if (mJobs.isEmpty()) {
			mThread = null;
			return null;
		}
		return mJobs.removeFirst();
	}

	@Override
	public void run() {
		LocalMediaDatabaseControl db = LocalMediaDatabaseControl.getInstance();
		AiproMedia media;
		while ((media = nextJob()) != null) {
			String location = media.getLocation();
			if (db.getMediaBitmapUpdate(location)) {
				continue;
			}
			Bitmap thumb = createPictureThumbnail(location);
			if (thumb != null) {
				db.setMediaBitmap(thumb, location);
				thumb.recycle();
			} else {
				// An unreadable file is marked done so it is not decoded again.
				Logd("no thumbnail for " + location);
				db.setMediaBitmapUpdate(location);
			}
		}
		mContext.sendBroadcast(new Intent("thumbnail_completely"));
	}

	/** Decodes the picture at about thumbnail size and crops it to THUMB_WIDTH x THUMB_HEIGHT. */
	static Bitmap createPictureThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_WIDTH && options.outHeight / (sample * 2) >= THUMB_HEIGHT) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, THUMB_WIDTH, THUMB_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}

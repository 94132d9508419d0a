/*
 * Keeps a record of local media in one SQLite table, holding each item's title, size, type code,
 * location, an optional JPEG thumbnail blob and an update flag. Rows are looked up by their
 * location string. A lazily built singleton opens the database once through the nested helper,
 * which creates the table on first open, and every later call reuses the one shared writable
 * handle. Callers insert a row with addMedia, attach a thumbnail with setMediaBitmap, then read it
 * back with getPicture(location) or list picture rows with getPicture(). All data methods except
 * the no-argument getPicture synchronize on the singleton.
 */
package com.renvevel.aiproforremote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.NormalMedia;
import com.renvevel.aiproforremote.media.UrgencyMedia;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Set;

public class LocalMediaDatabaseControl{
	void Logd(String msg) { Application.Logd(TAG, msg); }

	public static final  String TAG = "Aipro-LocalMediaDatabaseControl";
	public static final  String LOCALMEDIA_DATABASE_NAME = "LocalMediaDatabase";
	public static final  String LOCALMEDIA_TABLE_NAME = "localmedia";
	public static final String ISUPDATAPIC = "isupdatepic";
	public static final  String TITLE = "title";
	public static final  String LOCATION = "location";
	public static final  String PICTURE = "picture";
	public static final  String SIZE = "size";
	public static final  String TYPE = "type";
	/**
	 * Type codes stored in the type column. getPicture() relies on the picture codes being the
	 * only values above MEDIA_TYPE_VIDEO_URGENCY.
	 */
	public static final int MEDIA_TYPE_VIDEO_NORMAL = 0;// 普通视频
	public static final int MEDIA_TYPE_VIDEO_URGENCY = 1;// 紧急视频
	public static final int MEDIA_TYPE_PICTURE_NORMAL = 2;// 普通照片
	public static final int MEDIA_TYPE_PICTURE_URGENCY = 3;// 紧急图片
	public static final int VERSION = 1;
	/**
	 * Writable handle opened once in the constructor and shared by every method and by the
	 * helper's close.
	 */
	SQLiteDatabase mDb;

	public class LocalMediabaseHelper extends SQLiteOpenHelper {

		public LocalMediabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
			super(context, name, factory, version, errorHandler);
		}

		public LocalMediabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public LocalMediabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		/**
		 * The only constructor the control uses; it fixes the schema version to VERSION and uses
		 * the default cursor factory.
		 */
		public LocalMediabaseHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet. The column order set here (title 0,
		 * size 1, picture 2, type 3, location 4, flag 5) is what getPicture() reads by index, so
		 * reordering columns breaks it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table "+LOCALMEDIA_TABLE_NAME+"("+TITLE+" VARCHAR(200), "
					+SIZE+" VARCHAR(200), "+PICTURE+" BLOB, "+TYPE+" INT, "+LOCATION+" VARCHAR(200), "+ISUPDATAPIC+" INT)");
			
		}

		/**
		 * Left empty, so a higher version number passed in would not migrate or recreate the
		 * table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Closes the shared handle before the helper itself, so any later use of the singleton's
		 * handle would fail.
		 */
		@Override
		public synchronized void close() {
			mDb.close();
			super.close();
		}
		
	}

	/**
	 * Private so only the holder class can build it. getWritableDatabase may run onCreate, so the
	 * table exists before any other method runs.
	 */
	private LocalMediaDatabaseControl() {
		Context context = Application.getInstance();
		LocalMediabaseHelper dbHelper = new LocalMediabaseHelper(context, LOCALMEDIA_DATABASE_NAME);
		mDb = dbHelper.getWritableDatabase();
	}

	/**
	 * Holder idiom: the JVM initializes this class, and so builds the instance, only on the first
	 * getInstance call, and does so once even across threads.
	 */
	static class LocalMediaDatabaseControlProduce {
		static LocalMediaDatabaseControl instance = new LocalMediaDatabaseControl();
	}

	public static LocalMediaDatabaseControl getInstance() {
		return LocalMediaDatabaseControlProduce.instance;
	}

	/**
	 * Leaves the picture and flag columns unset. Location has no uniqueness rule, so a second call
	 * with the same location adds a second row.
	 */
	public synchronized void addMedia(LocalMedia localMedia, int type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TITLE, localMedia.getTitle());
		initialValues.put(LOCATION, localMedia.getLocation());
		initialValues.put(SIZE, localMedia.getSize());
		initialValues.put(TYPE, type);
		mDb.insert(LOCALMEDIA_TABLE_NAME, null, initialValues);
	}

	/**
	 * A null bitmap changes nothing. Otherwise the JPEG bytes and a flag of 1 are written to every
	 * row whose location matches; no matching row means no change.
	 */
	public synchronized void setMediaBitmap(Bitmap bmp, String location) {
		if (bmp != null) {
			ContentValues args = new ContentValues();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 90. A result of 500000 bytes or more is stored but later rejected by
			// getPicture(location).
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] bitmapdata = baos.toByteArray();
			args.put(ISUPDATAPIC, 1);
			args.put(PICTURE, bitmapdata);
			mDb.update(LOCALMEDIA_TABLE_NAME, args, LOCATION + " =? ",
					new String[] { location });
		}
	}
	/**
	 * Sets the flag alone, leaving any stored picture as it is.
	 */
	public synchronized void setMediaBitmapUpdate( String location) {
			ContentValues args = new ContentValues();
			args.put(ISUPDATAPIC, 1);
			mDb.update(LOCALMEDIA_TABLE_NAME, args, LOCATION + " =? ",
					new String[] { location });
	}
	
	/**
	 * True only when the first matching row holds a flag of exactly 1; no matching row gives
	 * false.
	 */
	public synchronized boolean getMediaBitmapUpdate(String location) {
			boolean UpdatePic = false;
			Cursor localMediaCursor = mDb.query(LOCALMEDIA_TABLE_NAME,
					new String[] { ISUPDATAPIC }, LOCATION + "=?",
					new String[] { location }, null, null, null);
			if (localMediaCursor.moveToFirst()) {
				if (localMediaCursor.getInt(0) == 1)
					UpdatePic = true;
			}
			localMediaCursor.close();
			return UpdatePic;
	}

    /**
     * Decodes the thumbnail of the first row that matches the location, or returns null when there
     * is none.
     */
    public synchronized Bitmap getPicture(String location) {
		Bitmap picture = null; 
		Cursor localMediaCursor = mDb.query(LOCALMEDIA_TABLE_NAME,
				new String[] { PICTURE }, LOCATION + "=?",
				new String[] { location }, null, null, null);
		if (localMediaCursor.moveToFirst()) {
			byte[] pictureBytes = localMediaCursor.getBlob(0);
			// Accepts only blobs from 2 to 499999 bytes; a null, one-byte or larger blob yields
			// null without decoding.
			if ((pictureBytes != null) && (pictureBytes.length > 1) && (pictureBytes.length < 500000))
				picture = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
		}
		localMediaCursor.close();
		return picture;
	}

	

	public synchronized void removeMedia(String location) {
		String where = LOCATION + "=?";
		String[] whereValue = { location };
		mDb.delete(LOCALMEDIA_TABLE_NAME, where, whereValue);
	}

	/**
	 * All deletes run in one transaction: if any delete throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every delete in the set. An empty set commits nothing.
	 */
	public synchronized void removeMedia(Set<String> locations) {
		mDb.beginTransaction();
		try {
			for (String location : locations) {
				String where = LOCATION + "=?";
				String[] whereValue = { location };
				mDb.delete(LOCALMEDIA_TABLE_NAME, where, whereValue);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Deletes every row but keeps the table.
	 */
	public synchronized void clearMedia() {
		mDb.delete(LOCALMEDIA_TABLE_NAME, null, null);
	}

	/**
	 * Builds a map from location to wrapped picture for picture rows only. It reads columns by
	 * index, so it depends on the column order fixed in onCreate.
	 */
	public HashMap<String, AiproMedia> getPicture() {
		// Selects type > 1, which with the defined codes means types 2 and 3.
		Cursor cursor = mDb.query(LOCALMEDIA_TABLE_NAME, null, TYPE + ">?",
				new String[] { MEDIA_TYPE_VIDEO_URGENCY + "" }, null, null, null, null);
		HashMap<String, AiproMedia> localMedia = new HashMap<String, AiproMedia>();
		while (cursor.moveToNext()) {
			// Columns 0, 1 and 4 are title, size and location.
			LocalPicture localPicture = new LocalPicture(cursor.getString(0), cursor.getString(1), cursor
							.getString(4));
			int type = cursor.getInt(3);
			// Type 3 is wrapped as urgency media and type 2 as normal media. A later row with the
			// same location replaces the earlier one in the map.
			switch (type) {
			case MEDIA_TYPE_PICTURE_URGENCY:
				localMedia.put(localPicture.getLocation(), new UrgencyMedia(
						localPicture));
				break;
			case MEDIA_TYPE_PICTURE_NORMAL:
				localMedia.put(localPicture.getLocation(), new NormalMedia(
						localPicture));
				break;
			default:
				break;
			}
		}
		cursor.close();
		return localMedia;
	}

}

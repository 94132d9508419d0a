package com.renvevel.aiproforremote.media;

import android.graphics.Bitmap;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;

/**
 * An album item: wraps one LocalMedia. Its picture is the thumbnail Thumbnailer stored in the
 * localmedia table; items without one show the default picture.
 */
public abstract class AiproMedia extends Media {

	private final LocalMedia mLocalMedia;

	public AiproMedia(LocalMedia localMedia) {
		mLocalMedia = localMedia;
	}

	public String getTitle() {
		return mLocalMedia.getTitle();
	}

	public String getSize() {
		return mLocalMedia.getSize();
	}

	public String getLocation() {
		return mLocalMedia.getLocation();
	}

	public Bitmap getPicture() {
		return LocalMediaDatabaseControl.getInstance().getPicture(getLocation());
	}

	public int getDefaultPictureResID() {
		return R.drawable.pic_broken;
	}

	/** Whether a badge is drawn over the picture. */
	public boolean isHaveExpandPicture() {
		return false;
	}

	public int getExpandPictureResID() {
		return 0;
	}
}

package com.renvevel.aiproforremote.media;

/** A media file on the phone: title (name without suffix), size text and absolute path. */
public abstract class LocalMedia extends Media {

	private final String mTitle;
	private final String mSize;
	private final String mLocation;

	public LocalMedia(String title, String size, String location) {
		mTitle = title;
		mSize = size;
		mLocation = location;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSize() {
		return mSize;
	}

	public String getLocation() {
		return mLocation;
	}
}

package com.renvevel.aiproforremote.media;

/** A picture file on the phone. */
public class LocalPicture extends LocalMedia {

	public LocalPicture(String title, String size, String location) {
		super(title, size, location);
	}
}

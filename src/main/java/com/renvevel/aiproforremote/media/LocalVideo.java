package com.renvevel.aiproforremote.media;

/** A video file on the phone. */
public class LocalVideo extends LocalMedia {

	public LocalVideo(String title, String size, String location) {
		super(title, size, location);
	}
}

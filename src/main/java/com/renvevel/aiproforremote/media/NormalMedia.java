package com.renvevel.aiproforremote.media;

/** A normal (not emergency) album item. */
public class NormalMedia extends AiproMedia {

	public NormalMedia(LocalMedia localMedia) {
		super(localMedia);
	}
}

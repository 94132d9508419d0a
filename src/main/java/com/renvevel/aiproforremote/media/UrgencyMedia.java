package com.renvevel.aiproforremote.media;

import com.renvevel.aiproforremote.ait.R;

/** An emergency album item, marked with the emergency badge. */
public class UrgencyMedia extends AiproMedia {

	public UrgencyMedia(LocalMedia localMedia) {
		super(localMedia);
	}

	@Override
	public boolean isHaveExpandPicture() {
		return true;
	}

	@Override
	public int getExpandPictureResID() {
		return R.drawable.emer2;
	}
}

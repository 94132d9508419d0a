package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The two-image ToggleImageButton made checkable: each click flips the state, shows the matching
 * image and tells the listener. It is not itself a CompoundButton, so the listener gets null as
 * the button.
 */
public class ToggleButtonEx extends ToggleImageButton {

	private boolean mChecked;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public ToggleButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setState(false);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		setState(mChecked);
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(null, mChecked);
		}
		return super.performClick();
	}
}

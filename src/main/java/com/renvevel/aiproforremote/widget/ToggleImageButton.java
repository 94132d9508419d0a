/*
 * Image button whose background swaps between an on and an off drawable, both read from XML
 * attributes; setState picks which one is shown.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renvevel.aiproforremote.ait.R;

public class ToggleImageButton extends ImageButton {

	Drawable mDrawableToggleOff;
	Drawable mDrawableToggleOn;
	
	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribution(attrs);
	}

	/**
	 * Reads no attributes, so both drawables stay null and setState then clears the background.
	 */
	public ToggleImageButton(Context context) {
		super(context);
	}

	void initAttribution(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);
		mDrawableToggleOn = ta.getDrawable(R.styleable.ToggleImageButton_tib_drawableOn);
		mDrawableToggleOff = ta.getDrawable(R.styleable.ToggleImageButton_tib_drawableOff);
		// The typed array must be recycled after use; the drawables already fetched stay valid.
		ta.recycle();
	}
	
	void setState(boolean isOn) {
		if (isOn) {
			setBackgroundDrawable(mDrawableToggleOn);
		} else {
			setBackgroundDrawable(mDrawableToggleOff);
		}
	}
	
}

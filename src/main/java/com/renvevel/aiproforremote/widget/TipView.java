package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the tip overlays: showTip makes the view visible and hideTip hides it.
 */
public class TipView extends FrameLayout {

	public TipView(Context context) {
		super(context);
	}

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showTip() {
		setVisibility(VISIBLE);
	}

	public void hideTip() {
		setVisibility(GONE);
	}
}

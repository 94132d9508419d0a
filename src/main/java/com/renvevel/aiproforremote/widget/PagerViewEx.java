/*
 * A ViewPager that logs its touch events and reports an up event as unhandled unless a move came
 * after the previous up.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.app.Application;

public class PagerViewEx extends ViewPager {
	public static final String TAG = "Aipro-PageViewEx";
	public void Logd(String msg) {
		Application.Logd(TAG, msg);
	}
	
	
	public PagerViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PagerViewEx(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Logd("150310 - onInterceptTouchEvent -- event.action = " + event.getAction() );
		
		return super.onInterceptTouchEvent(event);
		
	}
	int mDownX;
	int mDownY;
	boolean mbIsChange;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pager handles the event first, so paging still runs on an up event even when false
		// is returned below.
		boolean handled = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The flag stays set until the next up, which clears it. A tap with no move therefore
			// returns false on up.
			mbIsChange = true;
			break;
		case MotionEvent.ACTION_UP:
			// An up event without a preceding move is not consumed
			if(!mbIsChange){
				return false;
			}else {
				mbIsChange = false;
			}
			break;
		default:
			break;
		}
		
		Logd("15031016 - onTouchEvent - event.action = " + event.getAction() + "handled = " + handled);
		return handled;
	}
	
}

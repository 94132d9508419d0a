/*
 * Compound widget that shows one bitmap thumbnail in an image view from the thumbnail_display
 * layout, which getViewsId returns.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvevel.aiproforremote.ait.R;

public class ThumbnailDisplay extends CustomGroupWidget {

	public ImageView iv_Thubnail;
	
	public ThumbnailDisplay(Context context) {
		super(context);
	}
	
	public ThumbnailDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void findWidget() {
		iv_Thubnail = (ImageView) findViewById(R.id.thumbnail_display_imageview_thumbnail);
	}
	
	/**
	 * 设置缩略图
	 * @param bmp
	 */
	public void setThumbnail(Bitmap bmp) {
		// Needs findWidget to have bound iv_Thubnail first, since the field is null until then.
		iv_Thubnail.setImageBitmap(bmp);
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getViewsId() {
		return R.layout.thumbnail_display;
	}

	
}

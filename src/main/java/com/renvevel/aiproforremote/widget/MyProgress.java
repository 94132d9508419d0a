/*
 * A progress bar that draws its progress as a whole percentage centered over the bar. initView
 * must run before the first draw, because draw paints with mPaint.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgress extends ProgressBar{
	private Paint mPaint;
	private String downloadProgressText = "0";
	public MyProgress(Context context) {
		super(context);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);	
		setDownloadProgressText(progress);	
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		Rect rect = new Rect();

		this.mPaint.getTextBounds(this.downloadProgressText, 0, this.downloadProgressText.length(), rect);

		// Text bounds are measured from the baseline, so centerY is negative and the baseline
		// lands below the middle, which centers the text vertically.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();

		canvas.drawText(this.downloadProgressText, x, y, this.mPaint);
	}
	
	public void initView() {
		this.mPaint = new Paint();

		this.mPaint.setColor(Color.WHITE);
	}
	
	public void setDownloadProgressText(int prog) {
		// Integer division truncates, so progress 30 of max 200 gives 3000 / 200 = "15%"; getMax
		// must not be 0.
		this.downloadProgressText = (prog * 100 / getMax() + "%");
	}
}

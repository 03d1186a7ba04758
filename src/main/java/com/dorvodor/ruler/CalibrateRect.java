/*
 * Draws the on-screen calibration square with a labelled, double-headed measuring arrow across one
 * side, rotated a quarter turn about the view's centre. The drawing pass also records the
 * half-side length, so getSize() returns 0 until the first onDraw.
 */
package com.dorvodor.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalibrateRect extends TextView {
	private int mSize;
	public int mForegroundColor;

	public CalibrateRect(Context context) {
		super(context);
		mForegroundColor = getResources().getColor(R.color.wobForeground);
	}

	public CalibrateRect(Context context, AttributeSet attrs) {
		super(context, attrs);
		mForegroundColor = getResources().getColor(R.color.wobForeground);
	}

	public CalibrateRect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mForegroundColor = getResources().getColor(R.color.wobForeground);
	}
	
	public int getSize() {
		return mSize;
	}
	
	public void setSize(int size) {
		mSize = size;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		Paint paint = new Paint();
		paint.setColor(mForegroundColor);
		paint.setStrokeWidth(1);
		int w = getWidth();
		int h = getHeight();
		int d = Math.min(w,  h);
		// Integer division rounds the shorter side down to a multiple of 200 and halves it, e.g. d
		// = 719 gives 719/200 = 3 and then size 300, a 600-pixel square. Any side under 200 gives
		// 0.
		int size = d / 200 * 100;
		setSize(size);
		int cx = w / 2;
		int cy = h / 2;
		// The square looks the same after rotating, but the tick marks, arrow and label move to a
		// vertical side.
		canvas.rotate(90, cx, cy);
		
		//Draw rect
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(cx-size, cy-size, cx+size, cy+size, paint);
		
		//Draw measure lines
		paint.setColor(mForegroundColor);
		canvas.drawLine(cx-size, cy-size-10, cx-size, cy-size-30, paint);
		canvas.drawLine(cx+size, cy-size-10, cx+size, cy-size-30, paint);
		//Draw measure it
		int y = cy-size-20;
		String text = getResources().getString(R.string.measureIt);
		float width = paint.measureText(text);
		// The two shaft segments stop short of the text's measured width so the label sits in a
		// gap in the arrow.
		canvas.drawLine(cx-size+2, y, cx-width/2-3, y, paint);
		canvas.drawLine(cx+size-2, y, cx+width/2+5, y, paint);
		//Draw arrow heads
		paint.setAntiAlias(true);
		canvas.drawLine(cx-size+2, y, cx-size+7, y-5, paint);
		canvas.drawLine(cx-size+2, y, cx-size+7, y+5, paint);
		canvas.drawLine(cx+size-2, y, cx+size-7, y-5, paint);
		canvas.drawLine(cx+size-2, y, cx+size-7, y+5, paint);

		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Subtracting half of ascent plus bottom from y centres the glyphs vertically on the arrow
		// line.
		canvas.drawText(text, cx-width/2, y-(fontMetrics.ascent+fontMetrics.bottom)/2, paint);
		// Undoes the rotation so later drawing on the canvas is not turned.
		canvas.restore();
	}
}

/*
 * Draws a horizontal slider with a round handle and maps its pixel position linearly onto an
 * integer value from 0 to mMax. Dragging sets the position, derives mValue and notifies the
 * listener. setValue goes the other way: each onDraw rebuilds the position from mValue, so the
 * value is what persists. Touching the handle also marks it active on the shared CameraRuler,
 * whose active handle picks the ring colour. mRuler and mHandle must be assigned before the view
 * is drawn or touched.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomSlider extends ImageView implements View.OnTouchListener, View.OnClickListener {
	
	public interface OnValueChangeListener {
		public void onProgressChanged(View v, int progress);
	}
	
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;

	private int mAlignment = ALIGNMENT_CENTER;
	private int mMax = 10000;
	private int mValue;

	/**
	 * Field initializers run after the ImageView constructor, so resources are available here.
	 * Starting mPosition at mRadius puts the handle at value 0.
	 */
	private float mRadius = getResources().getDimensionPixelSize(R.dimen.FontSize20);
	private float mPosition = mRadius;

	private OnValueChangeListener mListener = null; 
	
	public int mHandle;
	public CameraRuler mRuler;
	
	private boolean mDragging;

	public ZoomSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		installListener();
	}

	public ZoomSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		installListener();
	}

	public ZoomSlider(Context context) {
		super(context);
		installListener();
	}

	private void installListener() {
		this.setEnabled(true);
		this.setOnTouchListener(this);
		this.setOnClickListener(this);
	}

	public int getAlignment() {
		return mAlignment;
	}
	
	public void setAlignment(int alignment) {
		mAlignment = alignment;
	}

	public float getPosition() {
		return mPosition;
	}
	
	/**
	 * The handle centre is clamped to [mRadius, width − mRadius] so the whole circle stays inside
	 * the view. Both the old and new handle areas are then repainted.
	 */
	public void setPosition(float position) {
		float old = mPosition;
		mPosition = position;
		if (mPosition < mRadius) {
			mPosition = mRadius;
		}
		else if (mPosition > getWidth() - mRadius) {
			mPosition = getWidth() - mRadius;
		}
		
		invalidateHandle(old);
		invalidateHandle();
	}
	
	public int getMax() {
		return mMax;
	}
	
	public void setMax(int max) {
		mMax = max;
	}
	

	public int getValue() {
		return mValue;
	}
	
	public void setValue(int value, boolean notify) {
		mValue = value;
		valueChanged(notify);
		invalidate();
	}
	
	public void setOnValueChangeListener(OnValueChangeListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		if (this.isEnabled()){
			if (action == MotionEvent.ACTION_UP){
				onMotionUp();
			}
			else if (action == MotionEvent.ACTION_DOWN){
				handled = onMotionDown(event);
			}
			else if (action == MotionEvent.ACTION_MOVE){
				onMotionMove(event);
			}
		}
		return handled;
	}

	/**
	 * A press counts as grabbing the handle only within half the view height of its centre
	 * horizontally. Anywhere else, no drag starts and false is returned.
	 */
	private boolean onMotionDown(MotionEvent event) {
		boolean handled = true;
		if (Math.abs(mPosition - event.getX()) < this.getHeight()/2){
			mDragging = true;
			setActive(true);

			invalidate();
		}
		else {
			handled = false;
		}
		
		return handled;
	}

	/**
	 * On deactivation, the ruler's active handle is cleared only if it is still this slider's.
	 * This keeps one slider from undoing another that became active since.
	 */
	public void setActive(boolean active) {
		if (active) {
			mRuler.setActiveHandle(mHandle);
		} else if (mRuler.mActiveHandle == mHandle) {
			// no active handle
			mRuler.setActiveHandle(-1);
		}
	}
	
	private void onMotionUp() {
		mDragging = false;
	}

	private void onMotionMove(MotionEvent event) {
		
		// Moves without a prior grab still repaint, but change neither position nor value.
		if (mDragging) {
			mPosition = event.getX();
			
			if (mPosition > getWidth() - mRadius){
				mPosition = getWidth() - mRadius;
			}
			
			if (mPosition < mRadius){
				mPosition = mRadius;
			}

			positionChanged();
		}
		
		invalidate();
	}

	private void positionChanged() {
		// Usable track width is width − 2·radius. Example: width 200, radius 20, position 20 gives
		// 0, and position 180 gives 10000.
		mValue = (int)(mMax * (mPosition - mRadius) / (getWidth() - mRadius * 2));

		if (mListener != null) {
			mListener.onProgressChanged(this, mValue); 
		}
	}

	private void valueChanged(boolean notify) {
		// The inverse of positionChanged. Example: width 200, radius 20, value 5625 gives 20 +
		// 5625 * 160 / 10000 = 110.
		setPosition(mRadius + mValue * (getWidth() - mRadius * 2) / mMax);

		if (mListener != null && notify) {
			mListener.onProgressChanged(this, mValue); 
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Resyncs the handle with mValue before painting without notifying the listener, so
		// redraws never echo a value change.
		valueChanged(false);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		float strokeWidth = 2;
        
		paint.setColor(this.getResources().getColor(R.color.slider)); 
		
		int w = getWidth();
		int h = getHeight();
		
		Path path = new Path();

		// Each alignment fills a wedge narrow at the left and full height at the right, with one
		// curved edge. LEFT anchors it to the bottom edge, RIGHT to the top, CENTER spreads it
		// about the middle.
		switch (mAlignment) {
		case ALIGNMENT_LEFT:
			path.moveTo(mRadius, h);
			path.lineTo(w - mRadius, h);
			path.lineTo(w - mRadius, 0);
			
			path.quadTo(3 * (w - 2 * mRadius)/4, h / 2, mRadius, h);
			break;
		case ALIGNMENT_CENTER:
			path.moveTo(mRadius, h / 2);
			path.quadTo(3 * (w - 2 * mRadius)/4, h * 7 / 16, w - mRadius, 0);
			path.lineTo(w - mRadius, h);
			path.quadTo(3 * (w - 2 * mRadius)/4, h * 9 / 16, mRadius, h / 2);
			break;
		case ALIGNMENT_RIGHT:
			path.moveTo(mRadius, 0);
			path.lineTo(w - mRadius, 0);
			path.lineTo(w - mRadius, h);
			path.quadTo(3 * (w - 2 * mRadius)/4, h / 2, mRadius, 0);
			break;
		}
		path.close();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(196);
		canvas.drawPath(path, paint);
		paint.setAlpha(255);
		PathEffect oldPathEffect = paint.getPathEffect();
		
		paint.setStyle(Paint.Style.STROKE);
		float x = mPosition;
		float y = h / 2;
		paint.setStrokeWidth(strokeWidth);

		// The same dashed ring is drawn twice, with dash phases 4 and 0. The second colour fills
		// the gaps of the first, giving a two-tone ring whose second colour marks the active
		// handle.
		paint.setColor(this.getResources().getColor(R.color.cameraHandOpposite));
		paint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 4));
		canvas.drawCircle(x, y, mRadius - 1, paint);

		paint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
		paint.setColor(this.getResources()
				.getColor(mRuler.mActiveHandle == mHandle
						? R.color.secondHand
						: R.color.cameraHand));
		canvas.drawCircle(x, y, mRadius - 1, paint);

		strokeWidth = 1;
		paint.setStrokeWidth(strokeWidth);
		
		// Four dotted strokes of half the radius form a crosshair at the handle centre.
		float s = mRadius / 2;
		DashPathEffect dotLine = new DashPathEffect(new float[] {4, 4}, 6);
		paint.setPathEffect(dotLine);
		canvas.drawLine(x, y, x + s, y, paint);
		paint.setPathEffect(dotLine);
		canvas.drawLine(x, y, x - s, y, paint);
		paint.setPathEffect(dotLine);
		canvas.drawLine(x, y, x, y + s, paint);
		paint.setPathEffect(dotLine);
		canvas.drawLine(x, y, x, y - s, paint);

		paint.setPathEffect(oldPathEffect);
	}

	public void invalidateHandle() {
		invalidateHandle(mPosition);
	}
	
	public void invalidateHandle(float oldPosition) {
		float x = oldPosition;
		float y = getHeight() / 2;
		// Repaints a square of radius plus 2 pixels around a handle centre, so the 2-pixel stroke
		// on the ring's edge is covered too.
		invalidate((int) (x - mRadius - 2), (int) (y - mRadius - 2),
				(int) (x + mRadius + 2), (int) (y + mRadius + 2));
	}

}

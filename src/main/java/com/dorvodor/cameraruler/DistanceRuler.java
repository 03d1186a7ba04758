/*
 * Estimates the distance to the point the camera is aimed at, using the phone's tilt angle and a
 * known camera height held in mObjectLength. While unlocked, each setAngle call turns the angle
 * into a distance, stores the angle and the scaled distance in mValues, and refreshes the slider
 * and value display. lockDistance freezes those values, and unlockDistance clears the distance
 * again. onDraw paints the values, a dashed aim cross and a hint that depends on the lock state. A
 * tap near the cross toggles the camera preview.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DistanceRuler extends CameraRuler {
	protected boolean mDistanceLocked = false;

	public DistanceRuler(Context context) {
		super(context);
		// Assigned after super(...) so this subclass's value replaces whatever the base
		// constructor set.
		mTapeMovable = false;
	}
	public DistanceRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapeMovable = false;
	}
	public DistanceRuler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTapeMovable = false;
	}
	@Override
	protected void createValues() {
		// Two slots: index 0 holds the aim angle and index 1 the scaled distance, both filled by
		// setAngle.
		mValues = new double[2];
	}
	public void lockDistance() {
		mDistanceLocked = true;
		invalidate();
	}
	public void unlockDistance() {
		mDistanceLocked = false;
		// Zeroing the distance means the next setAngle call recomputes it from scratch.
		mObjectDistance = 0;
		invalidate();
	}
	@Override
	protected boolean onMotionDown(MotionEvent event) {
	    boolean result = true;
        float x = getWidth() / 2;
        float y = getHeight() / 2;
		// The base class gets the touch first; only when it declines is the aim-cross check done
		// here.
		if (!super.onMotionDown(event)) {
            double r = getDistanceInPixels(new PointF(x, y), event.getX(), event.getY());
            // Worked example: on a 500 px wide view, onDraw sets mBoxWidth to 100, so a touch
            // within 200 px of the centre toggles the preview and any other touch returns false.
            if(r < 2 * mBoxWidth) { // touch near the aim cross
                // toggle the preview
                mCameraRuler.togglePreview();
            } 
            else 
                result = false;
		}
		return result;
	}
	
	/**
	 * Flips between locked and unlocked, shows the alert in both cases, and always reports the
	 * touch as handled.
	 */
	public boolean toggleLock() {
    	if (!mDistanceLocked) {
            lockDistance();
    		showAlert(null, true);
    	}
    	else {
    		unlockDistance();
    		showAlert(null, true);
    	}
		return true;
	}

    @Override
	protected void onDraw(Canvas canvas) {
        Paint paint;

        canvas.save();
        
        int shadowColor = getResources().getColor(R.color.shadow);
        int highlightColor = getResources().getColor(R.color.highlight);

        paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        
        if (mBoxWidth == 0) {
            // Lazily sized to a fifth of the view width on the first draw; the aim cross and the
            // touch radius both scale from it.
            mBoxWidth = getWidth()/5;
        }
        drawValues(canvas, paint, shadowColor, highlightColor);
        drawAimCross(canvas, paint);
        
        drawHint(canvas, paint, getHintID());
        
        canvas.restore();
	}
    
    protected int getHintID() {
        // Asks for the camera height first while it is 0, then shows either the aiming hint or the
        // done message.
        return (mObjectLength == 0) ? 
                R.string.setCameraHeight :
                (mDistanceLocked ? 
                        R.string.distanceRuler_done : R.string.distanceRuler_hint);
    }
    
    @Override
    protected int getLengthStringID() {
        return R.string.height;
    }
    
    @Override
    protected int getDistanceStringID() {
        return R.string.aimDistance;
    }
    
    @Override
    protected int getInputLengthMessageID() {
        return R.string.height_message;
    }
    
    @Override
    protected int getInputLengthTitleID() {
        return R.string.height_hint;
    }
    
    @Override
    protected void inputDistance() {
    }
	
    private void drawAimCross(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(getResources().getColor(R.color.highlight)); 
        
        int w = getWidth()/2;
        int h = getHeight()/2;
        
        // The previous path effect is saved and restored at the end so later drawing with this
        // paint is not dashed.
        PathEffect oldEffect = paint.getPathEffect();
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 10));
        // Each of the four arms runs from the centre for half of mBoxWidth; with mBoxWidth 100
        // that is 50 px, and the circle radius is 100 * 2 / 3 = 66.
        canvas.drawLine(w, h, w, h - mBoxWidth/2, paint);

        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 10));
        canvas.drawLine(w, h, w - mBoxWidth/2, h, paint);
        
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 10));
        canvas.drawLine(w, h, w, h + mBoxWidth/2, paint);
        
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 10));
        canvas.drawLine(w, h, w + mBoxWidth/2, h, paint);
        
        canvas.drawCircle(w, h, mBoxWidth * 2 / 3, paint);

        paint.setPathEffect(oldEffect);
    }

	public void setAngle(float angle) {
		// While locked, new angles are ignored so the measured values stay on screen.
		if (!mDistanceLocked) {  
			mAngle1 = angle;
	        // The abs() makes the sign of the tilt irrelevant. Example with a height of 1.5 at 30
	        // degrees: the sine branch gives 1.5 / 0.5 = 3.0, and the tangent branch gives 1.5 /
	        // 0.577, about 2.6.
	        if(mPhoneTiltingOnBottom) {
	            mObjectDistance = mObjectLength / Math.sin(Math.toRadians(Math.abs(mAngle1)));
	        }
	        else {
	            mObjectDistance = mObjectLength / Math.tan(Math.toRadians(Math.abs(mAngle1)));
	        }
	        
	        mValues[0] = mAngle1;
	        // The stored display value is the distance multiplied by mNewRatio; mObjectDistance
	        // itself stays unscaled.
	        mValues[1] = mObjectDistance * mNewRatio;

	        updateDistanceSlider();
	        invalidateValues();
		}
	}
	
	@Override
	protected void objectLengthUpdated() {
        // Recomputes with the last angle so a new height shows at once; this has no effect while
        // the distance is locked.
        setAngle(mAngle1);
        invalidateHints();
	}
	
	@Override
    protected void clearLock() {
        unlockDistance();
    }
}

/*
 * Turns two tilt angles into an object's height and distance, in three states stepped by
 * toggleLock. With nothing locked, setAngle stores the first angle and zeroes the results. With
 * the distance locked, each new angle is combined with the first to fill mValues. With the height
 * locked, setAngle ignores input, so the results stay frozen.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class StraightDistanceRuler extends DistanceRuler {
	// horizontal distance, height, straight distance between body and object
	boolean mHeightLocked = false;

	public StraightDistanceRuler(Context context) {
		super(context);
	}

	public StraightDistanceRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StraightDistanceRuler(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void createValues() {
		mValues = new double[7];
	}

	@Override
	protected int getLengthStringID() {
		return R.string.height;
	}

	@Override
	protected int getDistanceStringID() {
		return R.string.objectHeight;
	}

	/**
	 * Only freezes the results, because setAngle skips all work while mHeightLocked is set.
	 */
	public void lockHeight() {
		mHeightLocked = true;
		invalidate();
	}
	
	public void unlockHeight() {
		mHeightLocked = false;
		mObjectDistance = 0f;
		invalidate();
	}

	/**
	 * The cycle runs unlocked, then distance locked, then height locked, then fully unlocked
	 * again. It returns false only on the first step.
	 */
	@Override
	public boolean toggleLock() {
		boolean res = true;
		if (mHeightLocked) {
			unlockHeight();
			unlockDistance();
			showAlert(null, true);
		} else if (mDistanceLocked) {
			lockHeight();
			showAlert(null, true);
		} else {
			lockDistance();
			showAlert(null, true);
			res = false;
		}
		return res;
	}
	
	@Override
	protected int getHintID() {
		// A zero mObjectLength takes precedence over both locks, so the camera-height prompt shows
		// until a length is set.
		return (mObjectLength == 0) ? R.string.setCameraHeight :
			(mDistanceLocked ? 
					(mHeightLocked ? R.string.heightRuler_done : R.string.heightRuler_aimTop) :
						R.string.heightRuler_aimBottom);
	}

	@Override
	public double getObjectLength() {
		return (mDistanceLocked) ? mObjectLength2 : super.getObjectLength();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setAngle(float angle) {
		if (!mHeightLocked) {
			if (mDistanceLocked) {
				mAngle2 = angle;
				double rb = Math.toRadians(mAngle2);
				double ra = Math.toRadians(mAngle1);
				// h is the vertical gap between the two reference lengths. Horizontal distance s
				// follows from h = s·(tan b − tan a). Example: h 1.5, tan a −1, tan b 0.5 gives s
				// = 1.5/1.5 = 1 and h2 = mObjectLength2 + 0.5.
				double h = mObjectLength - mObjectLength2;
				double s = h / (Math.tan(rb) - Math.tan(ra));
				double h2 = mObjectLength2 + s * Math.tan(rb);
				
				// s1 and s2 equal s/cos of each angle, the slanted sight-line lengths. With tan a
				// −1 and s 1, s1 is about 1.414.
				double s1 = s * Math.sqrt(1 + Math.tan(ra) * Math.tan(ra));
				double s2 = s * Math.sqrt(1 + Math.tan(rb) * Math.tan(rb));
				double s3 = Math.sqrt(s * s + h2 * h2);

				mObjectDistance = s;
				mValues[1] = mAngle2;
				mValues[2] = s;
				mValues[3] = h2;
				mValues[4] = s1;
				mValues[5] = s2;
				mValues[6] = s3;
				updateDistanceSlider();
			} else {
				// Clearing slots 1 to 6 keeps stale results from the previous measurement off
				// screen until the distance is locked again.
				mAngle1 = angle;
				mAngle2 = 0;
				mValues[0] = mAngle1;
				mValues[1] = 0;
				mValues[2] = 0;
				mValues[3] = 0;
				mValues[4] = 0;
				mValues[5] = 0;
				mValues[6] = 0;
			}
			invalidateValues();
		}
	}

	@Override
	protected void clearLock() {
		unlockDistance();
		unlockHeight();
	}
}

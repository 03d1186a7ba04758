/*
 * Extends the distance ruler into a two-step height measurement. The first aim, at the object's
 * bottom, sets mAngle1 and the distance as in the parent. Once the distance is locked, each new
 * angle becomes mAngle2 and yields the object's height from the camera height and both angles.
 * toggleLock walks a cycle: unlocked, then distance locked, then height locked, then both cleared.
 * Results go into mValues, with indices 0–1 for the bottom aim and 2–3 for the top aim.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.util.AttributeSet;

public class HeightRuler extends DistanceRuler {
    boolean mHeightLocked = false;
    public HeightRuler(Context context) {
        super(context);
    }
    public HeightRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HeightRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void createValues() {
        // Five slots are allocated; setAngle writes indices 0 to 3.
        mValues = new double[5];
    }
    @Override
    protected int getLengthStringID() {
        return R.string.height;
    }
    @Override
    protected int getDistanceStringID() {
        return R.string.objectHeight;
    }
    
    public void lockHeight() {
        mHeightLocked = true;
        invalidate();
    }
    
    public void unlockHeight() {
        mHeightLocked = false;
        mObjectDistance = 0;
        invalidate();
    }
    
    @Override
    public boolean toggleLock() {
        boolean result = true;
        // The first press locks the distance and returns false, the second locks the height, and
        // the third releases both locks.
        if (mHeightLocked) {
            unlockHeight();
            unlockDistance();
            showAlert(null, true);
        }
        else if (mDistanceLocked) {
            lockHeight();
            showAlert(null, true);
        }
        else {
            lockDistance();
            showAlert(null, true);
            result = false;
        }
        
        return result;
    }
    
    @Override
    protected int getHintID() {
        // The hint moves from "set camera height" to aim at the bottom, then aim at the top, then
        // done, following the two lock flags.
        return (mObjectLength == 0) ? 
                R.string.setCameraHeight :
                (mDistanceLocked ? 
                        (mHeightLocked ? R.string.heightRuler_done : R.string.heightRuler_aimTop) 
                        : R.string.heightRuler_aimBottom);
    }
    @Override
	public void setAngle(float angle) {
        // Once the height is locked, nothing is updated, so the final reading stays fixed.
        if (!mHeightLocked) {
            if (mDistanceLocked) {
                mAngle2 = angle;
                double angle2 = Math.toRadians(angle);
                // angle1 is the locked bottom angle; angle2 keeps its sign.
                double angle1 = Math.toRadians(Math.abs(mAngle1));
                if (mPhoneTiltingOnBottom) {
                    // Used when the phone tilts on its bottom edge; it combines the sine of the
                    // locked bottom angle with the signed top angle.
                    mObjectDistance = mObjectLength * 
                    (
                       ( Math.sin(angle2) + 1 / Math.sin(angle1)) * Math.tan(angle2) + Math.cos(angle2)
                    );
                }
                else {
                    // Worked example with a height of 1.5 and both angles at 45 degrees: 1.5 * (1
                    // / 1 + 1) = 3.0. With the top at the horizon (angle 0), the result equals the
                    // camera height, and negative top angles give less.
                    mObjectDistance = mObjectLength * 
                        (Math.tan(angle2) / Math.tan(angle1) + 1);
                }
                
                mValues[2] = mAngle2;
                mValues[3] = mObjectDistance * mNewRatio;

                updateDistanceSlider();
            }
            else {
                // Before the distance lock, only the bottom reading is shown. mAngle2 is reset,
                // and mObjectDistance and the slider are left untouched.
                mAngle1 = angle; mAngle2 = 0;
                mValues[0] = mAngle1;
                double a = Math.toRadians(Math.abs(mAngle1));
                mValues[1] = mObjectLength / (mPhoneTiltingOnBottom ? Math.sin(a) : Math.tan(a))*mNewRatio;
            }
            invalidateValues();
        }
	}

	@Override
    protected void clearLock() {
        // Releases both locks, so the next toggleLock starts the cycle again.
        unlockDistance();
        unlockHeight();
    }
}

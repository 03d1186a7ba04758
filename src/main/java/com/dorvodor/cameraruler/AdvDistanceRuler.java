/*
 * Ruler screen that derives object lengths from camera heights stored in preferences and feeds a
 * live tilt angle to the ruler. onCreate starts a timer, loads both heights and computes both
 * lengths. onResume restarts the timer and onPause cancels it. Each tick copies the bubble level's
 * mRawZ into the ruler's setAngle. Sensors run only while preview runs.
 */
package com.dorvodor.cameraruler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorvodor.utils.LengthUtils;

public class AdvDistanceRuler extends AdvCameraRuler {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		initTimer();
		updateCameraHeightFromPref();
		updateObjectLength();
	}
	@Override
	protected void firstTimeCheck() {
		// The flag defaults to true, so the help prompt appears only until commit has
		// synchronously stored false.
		boolean firstTime = mPreferences.getBoolean("FirstTimeDistanceRuler", true);
		if (firstTime) {
			promptHelp(this, getHelpClass(), mPictureFolder, R.string.distanceRuler_promptHelp);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("FirstTimeDistanceRuler", false);
			editor.commit();
		}
	}
	@Override
	protected Class<?> getHelpClass() {
		return DistanceHelp.class;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.distance;
	}
	@Override
	protected void updatePictureMode() {
		mPictureMode = mPreferences.getBoolean(CameraSettings.PREF_PICTURE_MODE2, mPictureMode2);
		updatePreviewButton();
	}
	@Override
	protected boolean shortcutKeyPressed() {
		togglePreview();
		return true;
	}
	@Override
	protected void updateBubbleLevel() {
		if (mPreviewRunning) {
	    	mBubbleLevel.setVisibility(View.INVISIBLE);
	    	mBubbleLevel.registerSensorListener();
	    } else {
	    	mBubbleLevel.setVisibility(View.INVISIBLE);
			mBubbleLevel.unregisterSensorListener();
	    }
	}
	@Override
	public void togglePreview() {
		// Preview changes only when toggleLock returns true.
		boolean lockOrientation = ((DistanceRuler) mRuler).toggleLock();
		if (lockOrientation) {
			super.togglePreview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initTimer();
	}

	private void updateCameraHeightFromPref() {
		String cameraHeightStr = mPreferences.getString(CameraSettings.PREF_CAMERA_HEIGHT, "");
		double cameraHeight = LengthUtils.getLengthInMM(cameraHeightStr);
		// A result of -1 keeps the ruler's existing height.
		if (cameraHeight != -1) {
			mRuler.mCameraHeight = cameraHeight;
		}
		cameraHeightStr = mPreferences.getString(CameraSettings.PREF_CAMERA_HEIGHT2, "");
		cameraHeight = LengthUtils.getLengthInMM(cameraHeightStr);
		if (cameraHeight != -1) {
			mRuler.mCameraHeight2 = cameraHeight;
		}
	}
	protected void updateObjectLength() {
		// Each length is a height divided by mNewRatio, e.g. 1500 mm / 3 = 500. The slider and
		// listeners are refreshed only after both lengths are set.
		mRuler.mObjectLength = mRuler.mCameraHeight / mRuler.mNewRatio;
		mRuler.mObjectLength2 = mRuler.mCameraHeight2 / mRuler.mNewRatio;
		mRuler.updateLengthSlider();
		mRuler.objectLengthUpdated();
	}

	@Override
	protected void onPause() {
		super.onPause();

		removeTimer();
	}

	public final int DELAY = 200;
	public Runnable mTimerTask;
	public Handler mHandler = new Handler();
	
	public void initTimer() {
		if (null == mTimerTask) {
			mTimerTask = new Runnable() {
				public void run() {
					((DistanceRuler)mRuler).setAngle(mBubbleLevel.mRawZ);
					// Reposting from inside run repeats the read every DELAY milliseconds until
					// removeTimer cancels it.
					mHandler.postDelayed(mTimerTask, DELAY);
				}
			};
		}
		mHandler.postDelayed(mTimerTask, DELAY);
	}

	private void removeTimer() {
		if (mTimerTask != null) {
			mHandler.removeCallbacks(mTimerTask);
			// Nulling lets the next initTimer build a fresh task.
			mTimerTask = null;
		}
	}
}

/*
 * Subclass of AdvDistanceRuler that inherits all measurement logic and overrides only the
 * first-run key, the layout and the help activity, which is HeightHelp.
 */
package com.dorvodor.cameraruler;

import android.content.SharedPreferences;

public class AdvStraightDistanceRuler extends AdvDistanceRuler {

	@Override
	protected void firstTimeCheck() {
		// Having its own key means the prompt shows once for this screen alone.
		boolean firstTime = mPreferences.getBoolean("FirstTimeStraightDistanceRuler", true);
		if (firstTime) {
			promptHelp(this, getHelpClass(), mPictureFolder, R.string.heightRuler_promptHelp);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("FirstTimeStraightDistanceRuler", false);
			editor.commit();
		}
	}
	@Override
	protected Class<?> getHelpClass() {
		return HeightHelp.class;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.straightdistance;
	}
}

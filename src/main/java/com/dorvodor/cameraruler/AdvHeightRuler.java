/*
 * Subclass of AdvDistanceRuler that keeps all its timer, sensor and length logic and changes only
 * the first-run key, the help activity and the layout.
 */
package com.dorvodor.cameraruler;

import android.content.SharedPreferences;

public class AdvHeightRuler extends AdvDistanceRuler {

	@Override
	protected void firstTimeCheck() {
		// Having its own key means this screen's prompt shows once, apart from the other rulers.
		boolean firstTime = mPreferences.getBoolean("FirstTimeHeightRuler", true);
		if (firstTime) {
			promptHelp(this, getHelpClass(), mPictureFolder, R.string.heightRuler_promptHelp);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("FirstTimeHeightRuler", false);
			editor.commit();
		}
	}
	@Override
	protected Class<?> getHelpClass() {
		return HeightHelp.class;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.height;
	}
}

package com.dorvodor.utils;

import android.app.Activity;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * The version check plus the store's licence check, for paid builds.
 */
public class LicenseUtils extends VersionUtils {
	public static final boolean ENABLED = true;
	/** Exiting asks checkExit() first. */
	public static final boolean ENABLED_EXIT = true;
	public static final int ANDROID_MARKET = 0;
	/** The store this build is for. */
	public static final int MARKET = ANDROID_MARKET;
	/** Dialog id of the unlicensed dialog, built by the activity's onCreateDialog. */
	private static final int DIALOG_UNLICENSED = 1024;

	/** The app's public key from the store's console; a placeholder here. */
	private static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

	private boolean mChecking = false;

	/**
	 * @param exitCallback takes over exitApp(), or null to finish the activity
	 */
	public LicenseUtils(Activity activity, int statusID, ExitCallback exitCallback) {
		super(activity, statusID);
		mExitCallback = exitCallback;
	}

	/**
	 * Shows checkingId and asks the store's licence service. Its answer shows allowId, dontAllowId
	 * or errorId; a refusal also shows dialog 1024 (only activities that build it, as the
	 * preference screens do, show one).
	 */
	public void checkLicense(final int allowId, final int dontAllowId, final int errorId, int checkingId) {
		showStatus(checkingId);
		mChecking = true;
		new LicenseChecker(mActivity, new StrictPolicy(), PUBLIC_KEY).checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				answer(allowId, false);
			}

			@Override
			public void dontAllow(int reason) {
				answer(dontAllowId, true);
			}

			@Override
			public void applicationError(int errorCode) {
				answer(errorId, false);
			}
		});
	}

	/**
	 * The service may answer on another thread, so the answer is shown on the UI thread.
	 */
	private void answer(final int textId, final boolean refused) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChecking = false;
				showStatus(textId);
				if (refused) {
					mActivity.showDialog(DIALOG_UNLICENSED);
				}
			}
		});
	}

	/**
	 * Not while the licence answer is still awaited, so that it never reaches a finished activity.
	 */
	@Override
	public boolean checkExit() {
		return !mChecking;
	}
}

package com.dorvodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Version check: the maker's server (PhoneInfoUtils.SERVER_URL) names the lowest versionCode it
 * still allows for this package, and an older installed version may not run. The check writes
 * what it is doing and its result into the status TextView, when the activity has one.
 */
public class VersionUtils {
	public static final boolean ENABLED = true;
	/** How long checkVersion waits for the server, in milliseconds. */
	private static final int TIMEOUT = 4000;

	protected final Activity mActivity;
	protected ExitCallback mExitCallback;
	private final int mStatusID;

	/**
	 * @param statusID id of a TextView in the activity's layout for the status, or -1 for none
	 */
	public VersionUtils(Activity activity, int statusID) {
		mActivity = activity;
		mStatusID = statusID;
	}

	/**
	 * Writes the text into the status TextView. 0 clears it. Without that view the text goes
	 * nowhere.
	 */
	protected void showStatus(int textId) {
		TextView status = (TextView) mActivity.findViewById(mStatusID);
		if (status != null) {
			status.setText(textId == 0 ? "" : mActivity.getText(textId));
		}
	}

	/**
	 * Asks the server for the lowest allowed versionCode off the main thread and waits for it at
	 * most TIMEOUT. An allowed version clears the status. An older version, or no usable answer,
	 * shows dontAllowId and returns false.
	 */
	public boolean checkVersion(int dontAllowId, int checkingId) {
		showStatus(checkingId);
		FutureTask<Integer> request = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() {
				// no answer gives null, which fails here like an unreadable one
				return Integer.parseInt(PhoneInfoUtils.request("/version?package=" + mActivity.getPackageName(), null).trim());
			}
		});
		new Thread(request).start();
		try {
			int installed = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			if (installed >= request.get(TIMEOUT, TimeUnit.MILLISECONDS)) {
				showStatus(0);
				return true;
			}
		} catch (Exception e) {
			// no answer in time, an error status or an unreadable body: not allowed
			request.cancel(true);
		}
		showStatus(dontAllowId);
		return false;
	}

	/**
	 * Hands the exit to the ExitCallback when one was given, otherwise finishes the activity.
	 */
	public void exitApp() {
		if (mExitCallback != null) {
			mExitCallback.exit();
		} else {
			mActivity.finish();
		}
	}

	/**
	 * Whether exiting may go ahead now. Always, as checkVersion waits for its answer, so no
	 * version check is pending at exit.
	 */
	public boolean checkExit() {
		return true;
	}

	/**
	 * The unlicensed dialog: buy opens this package's store page, quit exits. It cannot be
	 * cancelled, so one of the two must be chosen.
	 */
	public Dialog createDialog(int title, int body, int buy, int quit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setMessage(body);
		builder.setCancelable(false);
		builder.setPositiveButton(buy, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MarketUtils.showApp(mActivity, mActivity.getPackageName());
			}
		});
		builder.setNegativeButton(quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exitApp();
			}
		});
		return builder.create();
	}
}

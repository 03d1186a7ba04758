package com.dorvodor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts, one at a time: a new message replaces the one on screen.
 */
public class ToastUtils {
	private static Toast mToast;

	/**
	 * Shows message for Toast.LENGTH_SHORT.
	 */
	public static void showAlert(Context context, String message) {
		showAlert(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Hides the message on screen and shows this one. A null message shows nothing and leaves
	 * the current one, for callers that only want their sound.
	 */
	public static void showAlert(Context context, String message, int duration) {
		if (message == null) {
			return;
		}
		cancelAlert();
		mToast = Toast.makeText(context.getApplicationContext(), message, duration);
		mToast.show();
	}

	/**
	 * Hides the message on screen, if any.
	 */
	public static void cancelAlert() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}

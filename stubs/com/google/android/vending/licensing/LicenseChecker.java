// Stand-in for the store's licensing library (LVL), which the registries here do not serve and
// whose licence server cannot be reached from here. This checker always refuses: it answers
// dontAllow(Policy.NOT_LICENSED), later on the main thread's looper, as the service answers later.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the licence service whether the user bought this app.
 */
public class LicenseChecker {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/**
	 * Answers the callback with a refusal once the main looper gets to it.
	 */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}
}

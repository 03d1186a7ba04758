package com.dorvodor.utils;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;

public class KeyguardUtils {

	private static KeyguardLock mKeyguardLock;

	/**
	 * The KeyguardLock under the tag "keyguard" is made on first use and kept, so reenableKeyguard
	 * releases the lock that disableKeyguard took.
	 */
	public static void disableKeyguard(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardLock == null) {
			mKeyguardLock = keyguardManager.newKeyguardLock("keyguard"); //$NON-NLS-1$
		}
		mKeyguardLock.disableKeyguard();
	}
	
	public static void reenableKeyguard(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardLock == null) {
			mKeyguardLock = keyguardManager.newKeyguardLock("keyguard"); //$NON-NLS-1$
		}
		mKeyguardLock.reenableKeyguard();
	}
}

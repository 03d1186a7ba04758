package com.dorvodor.utils;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;

public class KeyguardUtils {

	/**
	 * Each call asks for a fresh KeyguardLock under the same tag "keyguard".
	 */
	public static void disableKeyguard(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard"); //$NON-NLS-1$
		keyguardLock.disableKeyguard();
	}
	
	public static void reenableKeyguard(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard"); //$NON-NLS-1$
		keyguardLock.reenableKeyguard();
	}
}

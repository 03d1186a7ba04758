package com.dorvodor.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

public class TraceUtils {
	/**
	 * In debuggable builds, logs StrictMode violations (disk and network on the main thread,
	 * leaks). The policies in force are kept, so only the log changes.
	 */
	public static void enableTrace(Activity activity) {
		if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
					.detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
					.detectAll().penaltyLog().build());
		}
	}
}

package com.dorvodor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Store links (market: URIs opened with ACTION_VIEW) and the app's own name and version.
 */
public class MarketUtils {
	/**
	 * The publisher name the store lists the maker's apps under.
	 */
	public static final String PUBLISHER = "Dorvodor";

	/**
	 * Opens the store page of the app packageName.
	 */
	public static void showApp(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Opens the store's list of the maker's apps.
	 */
	public static void showMyApps(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + PUBLISHER)));
	}

	/**
	 * A tap on the view viewId opens the store page of packageName.
	 */
	public static void installAppListener(final Activity activity, int viewId, final String packageName) {
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showApp(activity, packageName);
			}
		});
	}

	/**
	 * A tap on the view viewId opens the list of the maker's apps.
	 */
	public static void installAppsListener(final Activity activity, int viewId) {
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMyApps(activity);
			}
		});
	}

	/**
	 * Sets the TextView viewId to the format string formatId filled with the installed version
	 * name.
	 */
	public static void updateVersion(Activity activity, int viewId, int formatId) {
		try {
			String version = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionName;
			((TextView) activity.findViewById(viewId)).setText(activity.getString(formatId, version));
		} catch (NameNotFoundException e) {
		}
	}

	/**
	 * Sets the TextView viewId to the app's label.
	 */
	public static void updateApplicationName(Activity activity, int viewId) {
		((TextView) activity.findViewById(viewId)).setText(getApplicationName(activity));
	}

	/**
	 * The app's label from its manifest.
	 */
	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}

/*
 * Static app helpers: an exit-confirmation dialog, reflective reads of public methods and fields
 * by name, and an API level lookup that falls back to reflection.
 */
package com.dorvodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppUtils {
	public static final boolean FLURRY_ENABLED = true;
	public static final long DELAY = 5 * 1000;
	
	
	/**
	 * Yes finishes the activity and, when systemExit is set, also ends the process with
	 * System.exit(0). No only closes the dialog.
	 */
	public static void promptExit(final Activity activity, 
			int title, int message, final boolean systemExit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();
				if (systemExit) {
					System.exit(0);
				}
			}
		});

		builder.setNegativeButton(activity.getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void promptExit(final Activity activity, 
			int title, int message) {
		promptExit(activity, title, message, false);
	}
	
	/**
	 * getMethod and getField find only public members, inherited ones included. Lookup or
	 * invocation failures are passed on to the caller.
	 */
	public static Object invokeMethod(Object object, String methodName) throws Exception {
		Method method = object.getClass().getMethod(methodName);
		return method.invoke(object);
	}
	
	public static Object invokeField(Object object, String fieldName) throws Exception {
		Field field = object.getClass().getField(fieldName);
		return field.get(object);
	}
	
    /**
     * Passes null as the target, so fieldName must name a static field.
     */
    public static Object invokeStaticField(Class<?> classObject, String fieldName) throws Exception {
    	Field field = classObject.getField(fieldName);
    	return field.get(null);
    }
    
    /**
     * Build.VERSION.SDK is parsed first. If it is not a number, SDK_INT is read by reflection, and
     * if that also fails the level defaults to 5.
     */
    public static int getAPILevel() {
    	int version;
    	String SDKVersion = Build.VERSION.SDK;
    	try {
    		version = Integer.parseInt(SDKVersion);
    	} catch (NumberFormatException e) {
    		try {
        		Object value = AppUtils.invokeStaticField(Build.VERSION.class, "SDK_INT"); //$NON-NLS-1$
        		version = (Integer)value;
        	} catch (Exception e1) {
        		version = 5;
        	}
    	}
    	return version;
    }
}

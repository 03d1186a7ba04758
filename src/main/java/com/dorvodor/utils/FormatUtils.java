/*
 * Lazily creates default-locale number, percent, currency and date formatters and keeps each in a
 * static field, so every caller shares the same instance and its settings.
 */
package com.dorvodor.utils;

import java.text.DateFormat;
import java.text.NumberFormat;

public class FormatUtils {
	private static NumberFormat mDefaultNumberFormat = null;
	private static NumberFormat mDefaultPercentageFormat = null;
	private static NumberFormat mDefaultCurrencyFormat = null;
	private static DateFormat mDefaultDateFormat = null;
	
	/**
	 * Zero to two decimals: 3.14159 formats as 3.14, and 2.0 formats as 2.
	 */
	public static NumberFormat getNumberFormat() {
		if (mDefaultNumberFormat == null) {
			mDefaultNumberFormat = NumberFormat.getNumberInstance();
			mDefaultNumberFormat.setMinimumFractionDigits(0);
			mDefaultNumberFormat.setMaximumFractionDigits(2);
		}
		return mDefaultNumberFormat;
	}
	
	public static NumberFormat getPercentageFormat() {
		return getPercentageFormat(2);
	}
	
	public static NumberFormat getPercentageFormat(int decimals) {
		// The same instance is returned each time, with its limit set to this call's decimals.
		if (mDefaultPercentageFormat == null) {
			mDefaultPercentageFormat = NumberFormat.getPercentInstance();
			mDefaultPercentageFormat.setMinimumFractionDigits(0);
		}
		// Runs on every call, so a later call with other decimals changes the format that earlier
		// callers hold.
		mDefaultPercentageFormat.setMaximumFractionDigits(decimals);
		
		return mDefaultPercentageFormat;
	}
	
	/**
	 * Always exactly two decimals, so 5 shows as 5.00 with the locale's currency symbol.
	 */
	public static NumberFormat getCurrencyFormat() {
		if (mDefaultCurrencyFormat == null) {
			mDefaultCurrencyFormat = NumberFormat.getCurrencyInstance();
			mDefaultCurrencyFormat.setMinimumFractionDigits(2);
			mDefaultCurrencyFormat.setMaximumFractionDigits(2);
		}
		return mDefaultCurrencyFormat;
	}

	public static DateFormat getDateFormat() {
		if (mDefaultDateFormat == null) {
			mDefaultDateFormat = DateFormat.getDateInstance();
		}
		return mDefaultDateFormat;
	}
}

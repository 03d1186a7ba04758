/*
 * Callback with one no-argument method, exit, and no result.
 */
package com.dorvodor.utils;

public interface ExitCallback {
	void exit();
}

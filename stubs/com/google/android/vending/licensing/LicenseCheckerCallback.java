// Stand-in for the store's licensing library (LVL), which the registries here do not serve:
// the answer interface of LicenseChecker, with the members LicenseUtils calls.
package com.google.android.vending.licensing;

/**
 * Receives the licence service's answer.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}

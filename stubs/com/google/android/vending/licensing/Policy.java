// Stand-in for the store's licensing library (LVL), which the registries here do not serve:
// the policy type LicenseChecker takes, with the answer code the stand-in checker gives.
package com.google.android.vending.licensing;

/**
 * Decides access from the licence service's responses.
 */
public interface Policy {
	/** The service says the user is not licensed. */
	int NOT_LICENSED = 1;
}

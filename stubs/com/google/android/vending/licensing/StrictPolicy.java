// Stand-in for the store's licensing library (LVL), which the registries here do not serve:
// the non-caching policy LicenseUtils hands to LicenseChecker.
package com.google.android.vending.licensing;

/**
 * Non-caching policy: every check asks the licence service.
 */
public class StrictPolicy implements Policy {
}

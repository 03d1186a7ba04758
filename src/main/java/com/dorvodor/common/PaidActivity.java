/*
 * Paid variant of the activity base that stores a LicenseUtils helper in mLicense and, after the
 * version check passes, also runs a store license check. The inherited back and exit handling uses
 * that helper unchanged through the VersionUtils-typed field.
 */
package com.dorvodor.common;

import android.os.Handler;

import com.dorvodor.utils.ExitCallback;
import com.dorvodor.utils.LicenseUtils;

public abstract class PaidActivity extends FreeActivity {
    @Override
    public void checkLicense(int statusID) {
        // Sends the inherited one-argument call into the licensed flow with no exit callback.
        checkLicense(statusID, null);
    }

    public void checkLicense(int statusID, ExitCallback exitCallback) {
        // Gated by LicenseUtils.ENABLED rather than the version flag; the cast below is needed
        // because mLicense is declared as VersionUtils.
        if (LicenseUtils.ENABLED) {
            mLicense = new LicenseUtils(this, statusID, exitCallback);
            Runnable checkTask = new Runnable() {
                @Override
                public void run() {
                    if (!mLicense.checkVersion(R.string.dont_allow, R.string.checking_version)) {
                        mLicense.exitApp();    
                    } else if (LicenseUtils.MARKET == LicenseUtils.ANDROID_MARKET) {
                        ((LicenseUtils)mLicense).checkLicense(R.string.allow, R.string.dont_allow, 
                            R.string.application_error, R.string.checking_license);
                    }                        
                }
            };
            new Handler().postDelayed(checkTask, 1000);
        }
    }
}

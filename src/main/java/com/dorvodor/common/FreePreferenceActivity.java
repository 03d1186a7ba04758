/*
 * Preference-screen base that mirrors the plain activity base: a delayed version check stored in
 * mLicense, the same two-press back-to-exit flow, and an exit routine that defers to the license
 * helper. The three checkLicense overloads all lead into the two-argument form, with -1 and null
 * filling missing arguments. onCreateDialog builds the dialog for id 1024 through the license
 * helper and hands every other id to the framework.
 */
package com.dorvodor.common;

import android.app.Dialog;
import android.os.Handler;
import android.preference.PreferenceActivity;

import com.dorvodor.utils.ExitCallback;
import com.dorvodor.utils.LicenseUtils;
import com.dorvodor.utils.ToastUtils;
import com.dorvodor.utils.VersionUtils;

public abstract class FreePreferenceActivity extends PreferenceActivity {
    protected VersionUtils mLicense;    
    private final Handler mExitHandler = new Handler();
    private boolean mBackPressed = false;
    
    /**
     * Check license
     */
    public void checkLicense() {
        // -1 stands for the status code when the caller gives none.
        checkLicense(-1, null);
    }

    /**
     * Check license
     * 
     * @param statusID
     *            optional status code if version checking fails
     */
    public void checkLicense(int statusID) {
        checkLicense(statusID, null);
    }

    /**
     * Check license
     * 
     * @param statusID
     *            optional status code if version checking fails
     * @param exitCallback
     *            not used by the free version
     */
    public void checkLicense(int statusID, ExitCallback exitCallback) {
        // The helper is built only when version checks are enabled; one second later the task
        // exits the app if checkVersion returns false.
        if (VersionUtils.ENABLED) {
            mLicense = new VersionUtils(this, statusID);
            Runnable checkTask = new Runnable() {
                @Override
                public void run() {
                    if (!mLicense.checkVersion(R.string.dont_allow, R.string.checking_version)) {
                        mLicense.exitApp();
                    }
                }
            };
            new Handler().postDelayed(checkTask, 1000);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
            // Only id 1024, and only with version checks enabled, yields the unlicensed dialog
            // with buy and quit buttons, built from mLicense, which checkLicense must have set.
            if (VersionUtils.ENABLED && id == 1024) {
                return mLicense.createDialog(R.string.unlicensed_dialog_title, 
                        R.string.unlicensed_dialog_body, R.string.buy_button, R.string.quit_button);
            } else {
                return super.onCreateDialog(id);
            }
    }

    protected String getExitConfirmation() {
        return getResources().getString(R.string.promptExit);
    }

    /**
     * Same protocol as the activity base: with promptExit true the first press shows the prompt
     * and a second within 5000 ms exits, until the posted task clears mBackPressed.
     */
    protected void onBackDown(boolean promptExit) {
        if (promptExit && !mBackPressed) {
            ToastUtils.showAlert(this, getExitConfirmation());
            mBackPressed = true;
            mExitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressed = false;
                }
            }, 5000); // 5 seconds
        } else {
            ToastUtils.cancelAlert();
            onExiting();
        }
    }

    /**
     * Expects mLicense set by an earlier checkLicense call; with exit checks enabled the app
     * closes only when checkExit returns true.
     */
    protected void onExiting() {
        if (LicenseUtils.ENABLED_EXIT) {
            if (mLicense.checkExit()) {
                mLicense.exitApp();
            }                    
        } else {
            mLicense.exitApp();
        }
    }

    protected abstract String getFlurryApiKey();
}

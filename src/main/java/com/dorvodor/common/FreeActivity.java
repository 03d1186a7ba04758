/*
 * Abstract activity base that ties an analytics session to the visible lifetime, runs an optional
 * delayed version check and handles a two-press back-to-exit gesture. checkLicense stores a
 * VersionUtils in mLicense. onExiting later reads mLicense to choose between the helper's exit
 * path and a plain finish(). onBackDown sets mBackPressed and posts its reset on mExitHandler, so
 * the flag carries over from one press to the next. Helpers clear drawables from views.
 */
package com.dorvodor.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.dorvodor.utils.LicenseUtils;
import com.dorvodor.utils.ToastUtils;
import com.dorvodor.utils.VersionUtils;

public abstract class FreeActivity extends Activity {
    /**
     * Stays null until checkLicense runs with VersionUtils.ENABLED true; onExiting treats null as
     * having no helper and just finishes.
     */
    protected VersionUtils mLicense;

    /**
     * Built with the activity, so its reset task runs on the thread that created the activity.
     */
    private final Handler mExitHandler = new Handler();
    /**
     * True during the 5 second window after a prompting back press; a second press inside that
     * window exits.
     */
    private boolean mBackPressed = false;
    
    @Override
    protected void onStart() {
        // Opening the session here and closing it in onStop counts only the time the activity is
        // visible; subclasses supply the key.
        FlurryAgent.onStartSession(this, getFlurryApiKey());
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    protected abstract String getFlurryApiKey();
    /**
     * Check license
     * @param statusID optional status code if version checking fails
     */
    public void checkLicense(int statusID) {
        // mLicense is assigned before the task is posted, so the runnable reads the helper built
        // here; a later call replaces it.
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
            // The check runs one second later on a Handler bound to the calling thread, which
            // therefore needs a Looper, as the UI thread has.
            new Handler().postDelayed(checkTask, 1000);
        }
    }

    protected String getExitConfirmation() {
         return getResources().getString(R.string.promptExit);
    }
    /**
     * Example: with promptExit true, the first press shows the prompt and sets the flag. A second
     * press within 5000 ms takes the else branch and exits; a press after the reset prompts again.
     * With promptExit false every press exits at once.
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
            // The pending prompt is cancelled before exiting so it does not outlive the screen.
            ToastUtils.cancelAlert();
            onExiting();
        }
    }

    protected void onExiting() {
        if (mLicense != null) {
            // With exit checks enabled the app closes only when checkExit returns true; otherwise
            // it closes at once.
            if (LicenseUtils.ENABLED_EXIT) {
                if (mLicense.checkExit()) {
                    mLicense.exitApp();
                }                    
            } else {
                mLicense.exitApp();
            }
        } else {
            finish();
        }
    }

    /**
     * The two try blocks are separate, so a failure clearing the background does not skip the
     * image step.
     */
    private void nullViewDrawable(View view) {
        try {
          view.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
        // For a view that is not an ImageView the cast throws ClassCastException, which the empty
        // catch swallows, leaving only the background cleared.
        try {
          ImageView imageView = (ImageView) view;
          imageView.setImageDrawable(null);
          imageView.setBackgroundDrawable(null);
        } catch (Exception e) {   
        }
    }
    
    public void unbindDrawables(View v) {
        nullViewDrawable(v);
    }
    
  /**
   * A null view or a null drawable ends the call with no work; otherwise the drawable goes to the
   * Drawable overload.
   */
  public void releaseBitmap(ImageView imageView) {
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d != null) {
                releaseBitmap(d);
            }
        }
    }
  
    public void releaseBitmap(Drawable d) {
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable)d;
                Bitmap b = bd.getBitmap();
                if (b != null) {
                }
            }
        }
    }
 }

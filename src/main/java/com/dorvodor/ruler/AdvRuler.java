/*
 * Drives the main ruler screen: it wires the Ruler view to its reset, unit and lock controls,
 * restores and saves the two marker positions in default shared preferences, and keeps Ruler's
 * static PPI and resolution in step with the stored "ppi" string. After the ruler is attached it
 * reads the real screen size. Unless a stored PPI passes the closeness check, it runs a
 * calibration chain: a local table, then a background remote lookup and web search, then a prompt
 * for the diagonal size, then typed PPI, then the Calibrate activity. Every value found ends in
 * the "ppi" preference, and the web, typed, size and measured results are also reported with
 * method codes 1 to 4. The options menu launches the camera measuring activities, which can hand
 * control to one another through onActivityResult.
 */
package com.dorvodor.ruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvodor.cameraruler.AdvCameraRuler;
import com.dorvodor.cameraruler.AdvDistanceRuler;
import com.dorvodor.cameraruler.AdvHeightRuler;
import com.dorvodor.common.FreeActivity;
import com.dorvodor.utils.AlertUtils;
import com.dorvodor.utils.AudioUtils;
import com.dorvodor.utils.MarketUtils;
import com.dorvodor.utils.PhoneInfoUtils;
import com.dorvodor.utils.ToastUtils;
import com.dorvodor.utils.TraceUtils;

import java.lang.reflect.Method;
import java.text.MessageFormat;

public class AdvRuler extends FreeActivity {
	
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Public and non-final, so it can change at run time; onCreateOptionsMenu reads it through
	 * isFreeVersion to decide which menu items to hide.
	 */
	public static boolean FREE_VERSION = true;
	
	/**
	 * Key of the double extra that Calibrate's result intent carries; onActivityResult reads it
	 * with a default of 0.
	 */
	public static final String EXTRA_CALIBRATE_MEASURE = "calibrateMeasure";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_CALIBRATE_MEASURE = 100;
	public static final int REQUEST_CODE_SETTINGS = 101;
	public static final int REQUEST_CODE_CAMERA = 102;
	
	/**
	 * Result codes that a camera activity started under REQUEST_CODE_CAMERA returns to make
	 * onActivityResult open the length, distance or height activity next; any other result code
	 * ends the chain.
	 */
	public static final int RESULT_CODE_CAMERA = 200;
	public static final int RESULT_CODE_DISTANCE = 201;
	public static final int RESULT_CODE_HEIGHT = 202;
	
	protected SharedPreferences mSharedPreferences;
	
	public Ruler mRuler;
	public ImageButton mButton;
	public ImageView mLockButton;
	public ImageView mLogo;
	
	public static boolean isFreeVersion() {
		return FREE_VERSION;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	TraceUtils.enableTrace(this);

        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.home);    
        
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        mRuler = (Ruler)this.findViewById(R.id.ruler);
        mButton = (ImageButton)this.findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks do nothing while locked, but the long click below still toggles the unit
				// whatever the lock state.
				if (mRuler.mLock) {
					return;
				}; // if locked, do nothing
				// Tries resetRuler(true) first, then resetRuler(false), and toggles the origin
				// only when both return false.
				if (!mRuler.resetRuler(true)) {
					if (!mRuler.resetRuler(false))
						mRuler.toggleOrigin();
				}
			}        	
        });
        mButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mRuler.toggleUnit();
				return true;
			}
        	
        });
        mLogo = (ImageView)this.findViewById(R.id.logo);
        mLogo.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View view) {
				MarketUtils.showMyApps(AdvRuler.this);
			}
        	
        });
        mLockButton = (ImageView)findViewById(R.id.hold);
        
        mRuler.setButton(mButton);
        mRuler.setLogo(mLogo);
        mRuler.setLockButton(mLockButton);

        // Preferences are applied after the button, logo and lock views are handed to the ruler,
        // and before loadPositions overwrites the marker positions.
        mRuler.updateFromPreference();      
        
        mLockButton.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the lock first and then picks the toast text from the new state, so
				// locking shows the lock string.
				AdvRuler.this.mRuler.setLock(!AdvRuler.this.mRuler.mLock);	
				ToastUtils.showAlert(AdvRuler.this, 
						AdvRuler.this.getResources().getString(
								AdvRuler.this.mRuler.mLock ? R.string.lock : R.string.unlock));
			}        	
        });
                
        // Deferred with post, so sound loading runs on the UI thread after onCreate has returned
        // rather than during it.
        mRuler.post(new Runnable() {
			@Override
			public void run() {
				AudioUtils.loadSounds(AdvRuler.this, 
						new int[] {R.raw.buzz, R.raw.cha_ching});
			}
        });
        
        // Missing keys keep the ruler's current positions, because those are passed as the
        // defaults.
        loadPositions();
        
        // Runs after the sound-loading Runnable because it is queued after it. It is deferred so
        // prepareRealScreenSize reads the ruler's width and height after the view is attached, not
        // in onCreate where they are still 0. firstTimeCalibrate always returns true, so
        // checkLicense always follows.
        mRuler.post(new Runnable() {
			@Override
			public void run() {
				if (AdvRuler.this.firstTimeCalibrate(AdvRuler.this)) {
					checkLicense(R.id.status);
				}			
			}

        });        

    }

	@Override
	protected String getFlurryApiKey() {
		return FLURRY_API_KEY;
	}

	@Override
	protected void onPause() {
		// Positions are written before super.onPause, so they are stored each time the activity
		// leaves the foreground.
		savePositions();
		super.onPause();
	}

	private void loadPositions() {
		mRuler.mPosition = mSharedPreferences.getFloat("position", mRuler.mPosition);
		mRuler.mSecondPosition = mSharedPreferences.getFloat("secondPosition", mRuler.mSecondPosition);
	}
	
	private void savePositions() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		editor.putFloat("position", mRuler.mPosition);
		editor.putFloat("secondPosition", mRuler.mSecondPosition);
		
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();		
	}
	
	@Override
	protected void onExiting() {		
		savePositions();
		super.onExiting();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled after onBackDown(true); other keys go to the ruler
		// first and reach the default handling only when the ruler declines them.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackDown(true);
		} else {
			handled = mRuler.onKey(mRuler, keyCode, event);
			if (!handled) {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}
	
	/**
	 * when user opens the app, calibrates unless a saved ppi
	 * close enough to the default one exists
	 * called in onCreate
	 * @param activity
	 */
	private boolean firstTimeCalibrate(Activity activity) {
		String str = mSharedPreferences.getString("ppi", null);
		boolean prefChanged = true;
		boolean needCalibrate = true;
		// A missing or blank value leaves needCalibrate true and installs the device's default
		// PPI, so the ruler has a value while calibration runs.
		if (str == null || str.trim().length() == 0) {
			prefChanged = false;
		}
		if (prefChanged) {
			try {
				// A stored value is kept only if isPPICloseEnough accepts it; an unparsable string
				// is swallowed and leaves needCalibrate true, so calibration runs.
				needCalibrate = !this.isPPICloseEnough(Double.parseDouble(str));
			} catch (NumberFormatException e) {

			}
		} else {
        	Ruler.mPPI = PhoneInfoUtils.getDefaultPPI(activity);
        }
		// The real screen size is set first because autoCalibrate looks up the PPI by the
		// resolution this leaves in the ruler.
		prepareRealScreenSize();
		if (needCalibrate) {
			autoCalibrate();
		}
		// Runs even when calibration is skipped, loading the stored PPI into Ruler.mPPI; if the
		// background search is still running, savePPIToPref refreshes again when it finds a new
		// value.
		refreshMeasure();
		return true;
	}
	
	/**
	 * Starts from the view's own size, then replaces each side by the full display size when they
	 * differ, so the resolution used for the PPI lookup covers the whole panel.
	 */
	private void prepareRealScreenSize() {
		mRuler.mHoriRes = mRuler.getWidth();
        mRuler.mVertRes = mRuler.getHeight();
        
        int viewWidth = mRuler.mHoriRes;
        int viewHeight = mRuler.mVertRes;
        int screenWidth = viewWidth;
        int screenHeight = viewHeight;         
        
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = this.getWindowManager().getDefaultDisplay();
        
        // getRealMetrics is used from API 16; older releases call getRawWidth and getRawHeight by
        // reflection, and if those calls fail the view size is kept.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	d.getRealMetrics(metrics);
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;
        } else {
	        try {
	        	Method mGetRawH = Display.class.getMethod("getRawHeight");
	            Method mGetRawW = Display.class.getMethod("getRawWidth");
	
	            screenWidth = (Integer) mGetRawW.invoke(d);
	            screenHeight = (Integer) mGetRawH.invoke(d);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }	
        }
        
        // ensure landscape vs portrait
        if (viewWidth < viewHeight) {
        	// ensure portrait
        	int temp = Math.min(screenWidth, screenHeight);
        	// Display metrics may come in the other orientation, so the pair is reordered to match
        	// the view; a square view keeps them as reported. Example: a 1080x1794 view with a
        	// 1920x1080 display gives width 1080 and height 1920.
        	screenHeight = Math.max(screenWidth, screenHeight);
        	screenWidth = temp;
        } else if (viewWidth > viewHeight) {
        	// ensure landscape
        	int temp = Math.max(screenWidth, screenHeight);
        	screenHeight = Math.min(screenWidth, screenHeight);
        	screenWidth = temp;
        }        
        
        // Only differing sides are overwritten; in the example the width 1080 matches and stays,
        // while Ruler.mVertRes becomes 1920.
        if (screenWidth != viewWidth) {
        	Ruler.mHoriRes = screenWidth;
        }
        if (screenHeight != viewHeight) {
        	Ruler.mVertRes = screenHeight;
        }
	}
	
	void autoCalibrate() {		
		final int hr = mRuler.mHoriRes;
		final int vr = mRuler.mVertRes;
		double[] measures = PhoneInfoUtils.searchLocal(this, hr, vr);
		// A null result or a zero PPI in slot 0 means the local table has no entry, so the
		// background search runs.
		if (measures == null || measures[0] == 0) {
			final AsyncTask<Integer, String, Double> task = new AsyncTask<Integer, String, Double>() {
				ProgressDialog mProgressDialog;
				@Override
				protected Double doInBackground(Integer... params) {
					publishProgress(getString(R.string.searching_db));
					double ppi = PhoneInfoUtils.searchRemote(params[0], params[1]);
					// The remote database value is used only when isPPICloseEnough accepts it;
					// otherwise a web search runs with the default PPI passed in.
					if (!AdvRuler.this.isPPICloseEnough(ppi)) {
						publishProgress(getString(R.string.searching_web));
						ppi = PhoneInfoUtils.searchGoogle(params[0], params[1], PhoneInfoUtils.getDefaultPPI(AdvRuler.this));
						// a web search result is returned negated so it can be told apart from a database one
						return -ppi;
					}
					return ppi;
				}
				@Override
				protected void onProgressUpdate(String... values) {
					// The dialog already exists here because onPreExecute creates it on the UI
					// thread before doInBackground can publish progress.
					mProgressDialog.setMessage(values[0]);
					super.onProgressUpdate(values);
				}
				@Override
				protected void onPreExecute() {
					mProgressDialog = new ProgressDialog(AdvRuler.this);
					mProgressDialog.setTitle(R.string.calibrating);
					// Not cancelable, so the user waits until onPostExecute dismisses it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.show();
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(Double result) {
					mProgressDialog.dismiss();
					// A positive result came from the database and is saved without a report. A
					// negated one came from the web: it is saved and reported as method 1 only if
					// close enough, otherwise the user is offered manual calibration. Example: the
					// database fails, the web returns 400, the task returns -400, and 400 is then
					// checked.
					if (result > 0) {
						savePPIToPref(result);
					} else if (!isPPICloseEnough(-result)){
						// couldn't find value from DB, nor from the web search
						AlertUtils.showMessage(AdvRuler.this, 
								R.string.calibrate, R.string.question_manual_calibration, 
								new AlertUtils.Callback() { @Override public void callback() { askForPhysicalSize(); }}, R.string.answer_continue);
					} else {
						// save the value returned from the web search
						savePPIToPref(-result);
						reportAutomatically(-result, 1);
					}
				}
			};
			
			// hr and vr arrive in doInBackground as params[0] and params[1].
			task.execute(hr, vr);
		} else {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Slot 0 holds the PPI and slots 1 and 2 the top and bottom edges, which are stored
			// with a " mm" suffix and skipped when 0; this path writes the preferences itself and
			// shows no toast.
			editor.putString("ppi", "" + measures[0]);
			if (measures[1] != 0) {
				editor.putString("edgeTop", measures[1] + " mm");
			}
			if (measures[2] != 0) {
				editor.putString("edgeBottom", measures[2] + " mm");
			}
			editor.commit();
			// refreshMeasure loads the new PPI, then the ruler re-reads its preferences so the
			// edge values apply.
			refreshMeasure();
			mRuler.updateFromPreference();
		}
	}
	
	/**
	 * Compares string forms, so 160.0 against a stored "160.0" counts as unchanged and only a
	 * toast is shown, while a stored "160" counts as changed. A change toasts the new and old
	 * values, using the not_set text when there was none, then commits and refreshes.
	 */
	private void savePPIToPref(double ppi) {
		String str = mSharedPreferences.getString("ppi", null);
		if ( !("" + ppi).equals(str) ) {
			String msg = this.getString(R.string.calibrated);
			msg = MessageFormat.format(msg, "" + ppi, str == null ? this.getString(R.string.not_set) : str);
			ToastUtils.showAlert(this, msg);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("ppi", "" + ppi);
			editor.commit();
			refreshMeasure();
		} else {
			String msg = this.getString(R.string.calibrated_not_changed);
			ToastUtils.showAlert(this, msg);
		}		
	}
	
	/**
	 * Checked against the device's default PPI; every search and prompt result passes this before
	 * it is saved, except the local-table value and the Calibrate measurement.
	 */
	private boolean isPPICloseEnough(double ppi) {
		return PhoneInfoUtils.isCloseEnough(ppi, PhoneInfoUtils.getDefaultPPI(this));
	}
	
	private boolean isPPIReallyClose(double ppi) {
		return PhoneInfoUtils.isReallyClose(ppi, PhoneInfoUtils.getDefaultPPI(this));
	}
	
	/**
	 * Sends the value with the resolution from Ruler's static fields on a background thread and
	 * ignores the outcome. Callers pass 1 for a web search result, 2 for a typed PPI, 3 for one
	 * derived from the diagonal size and 4 for a Calibrate measurement.
	 */
	public static void reportAutomatically(final double ppi, final int method) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				PhoneInfoUtils.reportAutomatically(Ruler.mHoriRes, Ruler.mVertRes, ppi, method);
				return null;
			}
		};
		task.execute();
	}
	
	private void manualCalibrate() {
		askForPhysicalSize();
	}
	
	private void askForPhysicalSize() {
		askForPhysicalSize(0, null);
	}
	
	/**
	 * resId and inputText are 0 and null on the first ask. After a rejected answer it calls itself
	 * with the wrong-answer question and the user's text, so the prompt repeats until a value
	 * passes or the no-idea button moves on to askForPPI.
	 */
	private void askForPhysicalSize(int resId, String inputText) {
		AlertUtils.askQuestion(this, R.layout.input, R.id.editText, 
				R.string.title_physical_size, resId != 0 ? resId : R.string.question_physical_size, inputText,
				new AlertUtils.CallbackWithInput<String>(){
					@Override
					public void callback(String input) {
						try {
							double physicalSize = Double.parseDouble(input);
							if (physicalSize > 0) {
								// The PPI is derived from the current resolution and the entered
								// size and rounded with precision 3; non-positive, unparsable or
								// rejected input falls through to the retry below.
								double ppi = PhoneInfoUtils.rounding(PhoneInfoUtils.getPPI(mRuler.mHoriRes, mRuler.mVertRes, physicalSize), 3);
								if (isPPICloseEnough(ppi)) {
									savePPIToPref(ppi);
									reportAutomatically(ppi, 3);
									return;
								}
							}
						} catch (NumberFormatException e) {
						}
						askForPhysicalSize(R.string.question_physical_size_wrong, input);
					}
		}, R.string.answer_done, new AlertUtils.Callback(){
			@Override
			public void callback() {
				askForPPI();
			}
		}, R.string.answer_no_idea);
	}
	
	private void askForPPI() {
		askForPPI(0, null);
	}

	/**
	 * Same retry loop as askForPhysicalSize, with the typed value rounded with precision 2; the
	 * no-idea button leads to askManualCalibrate.
	 */
	private void askForPPI(int resId, String inputText) {
		AlertUtils.askQuestion(this, R.layout.input, R.id.editText, 
				R.string.title_ppi, resId != 0 ? resId : R.string.question_ppi, inputText, 
				new AlertUtils.CallbackWithInput<String>(){
					@Override
					public void callback(String input) {
						try {
							double ppi = PhoneInfoUtils.rounding(Double.parseDouble(input), 2);
							if (isPPICloseEnough(ppi)) {
								savePPIToPref(ppi);
								reportAutomatically(ppi, 2);
								return;
							}
						} catch (NumberFormatException e) {
						}
						askForPPI(R.string.question_ppi_wrong, input);
					}
				}, R.string.answer_done, new AlertUtils.Callback(){
					@Override
					public void callback() {
						askManualCalibrate();
					}
				}, R.string.answer_no_idea);
		
	}

	/**
	 * Yes opens Calibrate for a result handled in onActivityResult; no does nothing and leaves the
	 * current PPI in place.
	 */
	private void askManualCalibrate() {
		AlertUtils.askQuestion(this, 
			R.string.title_use_ruler, R.string.question_use_ruler, 
			new AlertUtils.Callback() {
				@Override
				public void callback() {
					startActivityForResult(new Intent(AdvRuler.this, Calibrate.class), REQUEST_CODE_CALIBRATE_MEASURE);	
				}
			}, R.string.answer_yes, new AlertUtils.Callback() {
				@Override
				public void callback() {
				}
			}, R.string.answer_no);
	}
	
	/**
	 * A missing or blank preference returns early without touching Ruler.mPPI or redrawing; "0"
	 * selects the device default; an unparsable string is swallowed and also changes nothing.
	 */
	public void refreshMeasure() {
		try {
			String str = mSharedPreferences.getString("ppi", null);
			double dpi = 0;
			if (str == null || str.trim().length() == 0) {
				return;
			}
			dpi = Double.parseDouble(str);
			if (dpi != 0) {
				Ruler.mPPI = dpi;
			} else {
				Ruler.mPPI = PhoneInfoUtils.getDefaultPPI(this);
			}
			mRuler.invalidate();
		} catch (NumberFormatException e) {

		}
	}
	
	private void askForCalibrate(Activity activity) {
		final String[] items = getResources().getStringArray(R.array.calibrations);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.calibrate));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Item 0 runs autoCalibrate and item 1 the manual prompt chain; any other index
		    	// does nothing.
		    	switch(item) {
		    	case 0: autoCalibrate(); break;
		    	case 1: manualCalibrate(); break;
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A measurement needs RESULT_OK and data; a missing extra reads as 0 and is still
		// converted, saved and reported as method 4.
		if (requestCode == REQUEST_CODE_CALIBRATE_MEASURE && data != null && resultCode == RESULT_OK){
			double m = data.getDoubleExtra(EXTRA_CALIBRATE_MEASURE, 0);
			double ppi = PhoneInfoUtils.rounding(PhoneInfoUtils.getPpiFromMeasure(m), 4);
			savePPIToPref(ppi);
			reportAutomatically(ppi, 4);
		} else if (requestCode == REQUEST_CODE_SETTINGS) {
			refreshMeasure();
			mRuler.updateFromPreference();			
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			// Each RESULT_CODE value launches the matching camera activity again under
			// REQUEST_CODE_CAMERA, so switching modes can chain repeatedly; any other result code
			// ends it.
			switch(resultCode) {
			case RESULT_CODE_CAMERA:
				Intent cameraIntent = new Intent(this, AdvCameraRuler.class);
				cameraIntent.putExtra("aboutClass", About.class.getName());
				cameraIntent.putExtra("appName", getResources().getString(R.string.application));
				cameraIntent.putExtra("pictureFolder", "AdvancedRulerPro");
				startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);				
				break;
			case RESULT_CODE_DISTANCE:
				Intent cameraIntent1 = new Intent(this, AdvDistanceRuler.class);
				cameraIntent1.putExtra("aboutClass", About.class.getName());
				cameraIntent1.putExtra("appName", getResources().getString(R.string.application));
				cameraIntent1.putExtra("pictureFolder", "AdvancedRulerPro");
				startActivityForResult(cameraIntent1, REQUEST_CODE_CAMERA);				
				break;
			case RESULT_CODE_HEIGHT:
				Intent cameraIntent2 = new Intent(this, AdvHeightRuler.class);
				cameraIntent2.putExtra("aboutClass", About.class.getName());
				cameraIntent2.putExtra("appName", getResources().getString(R.string.application));
				cameraIntent2.putExtra("pictureFolder", "AdvancedRulerPro");
				startActivityForResult(cameraIntent2, REQUEST_CODE_CAMERA);				
				break;
			}
		}
		
	}	
	
	private void startCalibrate() {
		askForCalibrate(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.screen_ruler, menu);
        
        // The free build hides the three camera measuring items and the paid build hides only the
        // upgrade item; items missing from the inflated menu are skipped.
        if (isFreeVersion()) {
        	MenuItem distance = menu.findItem(R.id.menu_distance);
        	if (distance != null) {
        		distance.setVisible(false);
        	}
        	MenuItem height = menu.findItem(R.id.menu_height);
        	if (height != null) {
        		height.setVisible(false);
        	}
        	MenuItem length = menu.findItem(R.id.menu_length);
        	if (length != null) {
        		length.setVisible(false);
        	}
        } else {
        	MenuItem update = menu.findItem(R.id.upgrade);
        	if (update != null) {
        		update.setVisible(false);
        	}
        }
        
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
	    	case R.id.menu_help:
	    		intent = new Intent(this, About.class);
	    		startActivity(intent);
	    		break;
	    	case R.id.menu_calibrate:
	    		startCalibrate();
	    		break;
	    	case R.id.menu_length:
	    		// Each camera activity gets the About class name, the application title and a
	    		// picture folder name as extras, the same set onActivityResult passes when
	    		// chaining.
	    		Intent cameraIntent = new Intent(this, AdvCameraRuler.class);
	    		cameraIntent.putExtra("aboutClass", About.class.getName());
	    		cameraIntent.putExtra("appName", getResources().getString(R.string.application));
	    		cameraIntent.putExtra("pictureFolder", "AdvancedRulerPro");
	    		startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	    		break;
	    	case R.id.menu_distance:
	    		Intent cameraIntent1 = new Intent(this, AdvDistanceRuler.class);
	    		cameraIntent1.putExtra("aboutClass", About.class.getName());
	    		cameraIntent1.putExtra("appName", getResources().getString(R.string.application));
	    		cameraIntent1.putExtra("pictureFolder", "AdvancedRulerPro");
	    		startActivityForResult(cameraIntent1, REQUEST_CODE_CAMERA);
	    		break;
	    	case R.id.menu_height:
	    		Intent cameraIntent2 = new Intent(this, AdvHeightRuler.class);
	    		cameraIntent2.putExtra("aboutClass", About.class.getName());
	    		cameraIntent2.putExtra("appName", getResources().getString(R.string.application));
	    		cameraIntent2.putExtra("pictureFolder", "AdvancedRulerPro");
	    		startActivityForResult(cameraIntent2, REQUEST_CODE_CAMERA);
	    		break;
	    	case R.id.upgrade:
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle(R.string.title_upgrade);
	    		builder.setMessage(R.string.message_free_version);
	    		// Each button opens the market page for the package id it passes.
	    		builder.setPositiveButton(R.string.menu_rate, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MarketUtils.showApp(AdvRuler.this, "com.dorvodor.ruler");
					}	    			
	    		});
	    		builder.setNeutralButton(R.string.menu_upgrade, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MarketUtils.showApp(AdvRuler.this, "com.dorvodor.rulerpro");
					}	    			
	    		});
	    		builder.show();
	    		break;
	    	case R.id.menu_preference:
	    		intent = new Intent(this, RulerSettings.class);
	    		// Started for a result, so onActivityResult reloads the PPI and the ruler's
	    		// preferences on return.
	    		startActivityForResult(intent, REQUEST_CODE_SETTINGS);
	    		break;
        }        

        return super.onOptionsItemSelected(item);
	}	
	
	public static void sendEmail(Activity activity, String body, String subject, int title) {
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		// The message/rfc822 type narrows the chooser to mail apps; the recipient comes from the
		// supportEmail string and the chooser title from the given resource id.
		emailIntent.setType("message/rfc822");  
		
		// Put data in your email
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
				new String[]{activity.getResources().getString(R.string.supportEmail)});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
			// Fire!  
		activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(title)));
	}
}

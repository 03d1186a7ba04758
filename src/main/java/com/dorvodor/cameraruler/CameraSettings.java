/*
 * Builds the settings screen from R.xml.camera_settings. It then sets up both camera height text
 * entries with single-line input, a measurement hint, the stored value as summary, and a listener
 * that copies each accepted value into the summary. AdvDistanceRuler reads these same height keys
 * to compute object lengths.
 */
package com.dorvodor.cameraruler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Preference screen for the camera settings.
 */
public class CameraSettings extends PreferenceActivity {
	
    /**
     * Keys into the default shared preferences, shared with the ruler screens. Renaming one leaves
     * values saved under the old key unread.
     */
    public static final String PREF_CAMERA_UNIT = "cameraUnit";
    public static final String PREF_CAMERA_UNIT_INDEX = "cameraUnitIndex";
    public static final String PREF_CAMERA_HEIGHT = "cameraHeight";
    public static final String PREF_CAMERA_HEIGHT2 = "cameraHeight2";
    public static final String PREF_LOCK = "lock";
    public static final String PREF_MESSAGE_LENGTH = "messageLength";
    public static final String PREF_SOUND = "sound";
    
    public static final String PREF_PICTURE_MODE2 = "pictureMode2";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.camera_settings);
		initUI();
	}
    
    private void initUI() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	
        Preference.OnPreferenceChangeListener editTextPrefUpdater = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the preference store newValue; the summary shows the text
                // exactly as typed.
                preference.setSummary(newValue.toString());
                return true;
            }
        };
        setupBodyRuler(prefs, PREF_CAMERA_HEIGHT, editTextPrefUpdater);
        setupBodyRuler(prefs, PREF_CAMERA_HEIGHT2, editTextPrefUpdater);
	}
    
    private void setupBodyRuler(SharedPreferences prefs, String key, Preference.OnPreferenceChangeListener listener) {
        // Set summary of EditText preference
    	EditTextPreference text;
    	String summary;
    	text = (EditTextPreference) findPreference(key);
		text.getEditText().setSingleLine(true);
		text.getEditText().setHint(R.string.measure_hint);
		summary = prefs.getString(key, null);
		// A missing, "0" or blank stored value leaves the summary unchanged.
		if (summary != null && !summary.equals("0") && summary.trim().length() > 0) {
			text.setSummary(summary);
		}
		text.setOnPreferenceChangeListener(listener);
    }
}

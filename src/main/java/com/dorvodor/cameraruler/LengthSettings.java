/*
 * Builds the settings screen from an XML preference resource and prepares its editable text
 * fields. The camera-adjustment field takes single-line decimal numbers. Six body-measure fields
 * take single-line text with a shared hint. Each field shows its stored value as its summary
 * unless that value is missing, "0" or blank. One shared listener replaces the summary with the
 * newly entered text and accepts the change. The public key constants name the stored preferences.
 */
package com.dorvodor.cameraruler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;

public class LengthSettings extends PreferenceActivity {
    public static final String PREF_SOUND = "sound";
    public static final String PREF_LOCK = "lock";
    public static final String PREF_SCREEN_TYPE_SIZE = "screenTapeSize";
    public static final String PREF_PICTURE_MODE = "pictureMode";
    public static final String PREF_CAMERA_UNIT = "cameraUnit";
    public static final String PREF_CAMERA_LEVEL = "cameraLevel";
    public static final String PREF_CAMERA_ADJUSTMENT = "cameraAdjustment";
    
    public static final String PREF_BODY_HAND_SPAN = "bodyHandSpan";
    public static final String PREF_BODY_FOOT = "bodyFoot";
    public static final String PREF_BODY_SHOE = "bodyShoe";
    public static final String PREF_BODY_STEP = "bodyStep";
    public static final String PREF_BODY_STRIDE = "bodyStride";
    public static final String PREF_BODY_FATHOM = "bodyFathom";
    
    public static final String PREF_MESSAGE_LENGTH = "messageLength";
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Must run before initUI, which looks up the preferences this resource declares.
		addPreferencesFromResource(R.xml.length_settings);
		
		initUI();
	}
	
	private void initUI() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		Preference.OnPreferenceChangeListener listener =
			new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The raw entered text becomes the summary, and returning true lets the new value
				// be saved.
				preference.setSummary(newValue.toString());
				return true;
			}
		};
		EditTextPreference p =
			(EditTextPreference)findPreference(PREF_CAMERA_ADJUSTMENT);
		p.getEditText().setSingleLine(true);
		// The decimal flag permits a decimal point, but without the signed flag the keyboard
		// offers no minus sign.
		p.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
	            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		String value = prefs.getString(PREF_CAMERA_ADJUSTMENT, null);
		// Summaries are not replaced for null, "0" or whitespace-only values, so the summary from
		// the XML stays in those cases.
		if (value != null && !value.equals("0") && value.trim().length() > 0) {
            p.setSummary(value);
		}

		p.setOnPreferenceChangeListener(listener);
		
        setupBodyRuler(prefs, PREF_BODY_HAND_SPAN, listener);
        setupBodyRuler(prefs, PREF_BODY_FOOT, listener);
        setupBodyRuler(prefs, PREF_BODY_SHOE, listener);
        setupBodyRuler(prefs, PREF_BODY_STEP, listener);
        setupBodyRuler(prefs, PREF_BODY_STRIDE, listener);
        setupBodyRuler(prefs, PREF_BODY_FATHOM, listener);

	}
	
	/**
	 * Unlike the camera adjustment, these fields get a hint but no numeric input type.
	 */
	private void setupBodyRuler(final SharedPreferences prefs, String name, Preference.OnPreferenceChangeListener listener) {
	    EditTextPreference p =
            (EditTextPreference)findPreference(name);
        p.getEditText().setSingleLine(true);
        p.getEditText().setHint(R.string.measure_hint);
        String value = prefs.getString(name, null);
        if (value != null && !value.equals("0") && value.trim().length() > 0) {
            p.setSummary(value);
        }
        p.setOnPreferenceChangeListener(listener);
	}
}

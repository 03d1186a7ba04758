/*
 * Settings screen for the ruler. It loads its preference tree from an XML resource, then initUI
 * gives each entry a summary from its stored value and a change listener that keeps that summary
 * current. List entries store a numeric string that indexes their entries array, so their
 * summaries show the matching label, while the ppi and edge entries show their typed text.
 * Choosing a value in the report list builds a device report from the stored ppi and edge values,
 * hands it to an email sender and then lets the choice be saved.
 */
package com.dorvodor.ruler;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.dorvodor.rulerpro.AdvRulerPro;
import com.dorvodor.utils.MarketUtils;
import com.dorvodor.utils.PhoneInfoUtils;

import java.text.MessageFormat;

public class RulerSettings extends PreferenceActivity {
	/**
	 * Each key is looked up with findPreference and read from the default SharedPreferences, so it
	 * must equal the key of the matching entry in the settings XML.
	 */
	public static final String PREF_HANDS = "hands"; //$NON-NLS-1$
	public static final String PREF_ORIGIN = "origin"; //$NON-NLS-1$
	public static final String PREF_SECOND_POSITION = "secondPosition"; //$NON-NLS-1$
	public static final String PREF_POSITION = "position"; //$NON-NLS-1$
	public static final String PREF_SOUND = "sound"; //$NON-NLS-1$
	public static final String PREF_BACKGROUND = "background"; //$NON-NLS-1$
	public static final String PREF_LINE_STYLE = "lineStyle"; //$NON-NLS-1$
	public static final String PREF_REPORT = "report"; //$NON-NLS-1$
	public static final String PREF_TEXT_SIZE = "textSize"; //$NON-NLS-1$
	public static final String PREF_DIAMETER = "diameter"; //$NON-NLS-1$
	public static final String PREF_INCH_SCALES = "inchScales"; //$NON-NLS-1$
	public static final String PREF_INCH_GUIDELINES = "inchGuidelines"; //$NON-NLS-1$
	public static final String PREF_CM_SCALES = "cmScales"; //$NON-NLS-1$
	public static final String PREF_CM_GUIDELINES = "cmGuidelines"; //$NON-NLS-1$
	public static final String PREF_MESSAGE_LENGTH = "messageLength"; //$NON-NLS-1$
	public static final String PREF_PPI = "ppi"; //$NON-NLS-1$
	public static final String PREF_LEFT_UNIT = "leftUnit"; //$NON-NLS-1$
	public static final String PREF_RIGHT_UNIT = "rightUnit"; //$NON-NLS-1$
	public static final String PREF_LOCK = "lock"; //$NON-NLS-1$
	public static final String PREF_EDGE_BOTTOM = "edgeBottom"; //$NON-NLS-1$
	public static final String PREF_EDGE_TOP = "edgeTop"; //$NON-NLS-1$
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The preferences must be inflated before initUI, because findPreference returns null for
		// keys not yet in the hierarchy and the casts and calls in initUI would then fail.
		addPreferencesFromResource(R.xml.ruler_settings);
		
		initUI();
		
	}
		
	private void initUI() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// ppi
		final EditTextPreference ppiPref = (EditTextPreference)findPreference(PREF_PPI);
		ppiPref.getEditText().setSingleLine(true);
		// Numeric keyboard that also allows a decimal point, so a ppi such as 163.5 can be typed.
		ppiPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		String ppi = preferences.getString(PREF_PPI, null);
		// A blank or missing stored value leaves the summary from the XML in place.
		if (ppi != null && ppi.trim().length() != 0){ 
			ppiPref.setSummary(getResources().getString(R.string.ppi_summary, ppi));
		}
		// Returning true lets the new value be saved. A blank entry clears the summary instead of
		// formatting an empty ppi.
		ppiPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue != null && newValue.toString().trim().length() != 0) {
					preference.setSummary(getResources().getString(R.string.ppi_summary, "" + newValue)); //$NON-NLS-1$
				} else {
					preference.setSummary(""); //$NON-NLS-1$
				}
				return true;
			}
		});
		// Shared by all the list entries below. Any other preference type passes through unchanged
		// and is still saved.
		OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(
					Preference preference,
					Object newValue) {
				if (preference instanceof ListPreference) {
					updateSummaryFromEntries((ListPreference)preference, newValue);
				}
				return true;
			}
		};
				
		// hands
		ListPreference handsPref = (ListPreference) findPreference(PREF_HANDS);
		// Shows the label of the stored index at start, because the listener only fires on later
		// changes.
		updateSummaryFromEntries(handsPref);
		handsPref.setOnPreferenceChangeListener(changeListener);
		
		// origin
		ListPreference oriPref = (ListPreference) findPreference(PREF_ORIGIN);
		updateSummaryFromEntries(oriPref);
		oriPref.setOnPreferenceChangeListener(changeListener);
		
		// inch scales
		ListPreference inchScalesPref = (ListPreference) findPreference(PREF_INCH_SCALES);
		updateSummaryFromEntries(inchScalesPref);
		inchScalesPref.setOnPreferenceChangeListener(changeListener);
		
		// inch guidelines
		ListPreference inchGuidelinesPref = (ListPreference) findPreference(PREF_INCH_GUIDELINES);
		updateSummaryFromEntries(inchGuidelinesPref);
		inchGuidelinesPref.setOnPreferenceChangeListener(changeListener);
		
		// cm scales
		ListPreference cmScalesPref = (ListPreference) findPreference(PREF_CM_SCALES);
		updateSummaryFromEntries(cmScalesPref);
		cmScalesPref.setOnPreferenceChangeListener(changeListener);
		
		// cm guidelines
		ListPreference cmGuidelinesPref = (ListPreference) findPreference(PREF_CM_GUIDELINES);
		updateSummaryFromEntries(cmGuidelinesPref);
		cmGuidelinesPref.setOnPreferenceChangeListener(changeListener);
		
		// background
		ListPreference bgPref = (ListPreference) findPreference(PREF_BACKGROUND);
		updateSummaryFromEntries(bgPref);
		bgPref.setOnPreferenceChangeListener(changeListener);
		
		// line style
		ListPreference lsPref = (ListPreference) findPreference(PREF_LINE_STYLE);
		updateSummaryFromEntries(lsPref);
		lsPref.setOnPreferenceChangeListener(changeListener);
		
		// text size
		ListPreference tsPref = (ListPreference) findPreference(PREF_TEXT_SIZE);
		// Text size shows its raw stored value rather than an entry label.
		tsPref.setSummary(tsPref.getValue());
		tsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		});
		
		// Shows any new value as typed, including "0". Only the start-up summaries below skip "0"
		// and blank text.
		OnPreferenceChangeListener otherChangeListener = new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(
					Preference preference,
					Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		};
		// top edge
		final EditTextPreference topEdgePref = (EditTextPreference)findPreference(PREF_EDGE_TOP);
		String topEdgeText = preferences.getString(PREF_EDGE_TOP, null);
		// A missing, blank or "0" edge leaves the XML summary in place.
		if (topEdgeText != null && !topEdgeText.equals("0") && topEdgeText.trim().length()>0) { //$NON-NLS-1$
			topEdgePref.setSummary(topEdgeText);
		}
		topEdgePref.setOnPreferenceChangeListener(otherChangeListener);
		
		// bottom edge
		final EditTextPreference bottomEdgePref = (EditTextPreference)findPreference(PREF_EDGE_BOTTOM);
		String bottomEdgeText = preferences.getString(PREF_EDGE_BOTTOM, null);
		if (bottomEdgeText != null && !bottomEdgeText.equals("0") && bottomEdgeText.trim().length()>0) { //$NON-NLS-1$
			bottomEdgePref.setSummary(bottomEdgeText);
		}
		bottomEdgePref.setOnPreferenceChangeListener(otherChangeListener);
		
		// report errors
		ListPreference reportPref = (ListPreference) findPreference(PREF_REPORT);
		// Every selection sends a report, and the chosen value picks its content: "0" adds the
		// calibrated ppi, "1" adds the top and bottom edges, and "2" adds both. The values come
		// from storage, not from the chosen item.
		reportPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(
					Preference preference,
					Object newValue) {
				StringBuffer report = PhoneInfoUtils.collectDeviceInformation(RulerSettings.this, Ruler.mHoriRes, Ruler.mVertRes);
				if ("0".equals(newValue) || "2".equals(newValue)) {
					// In the ppi cases only, AdvRulerPro.reportAutomatically is also called with
					// Ruler.mPPI and 5 before the text is added.
					AdvRulerPro.reportAutomatically(Ruler.mPPI, 5);
					// An empty string is appended when no ppi has been stored.
					report.append(getResources().getString(R.string.report_calibrated_PPI)).append(preferences.getString(PREF_PPI, "")); //$NON-NLS-1$
					report.append("\n"); //$NON-NLS-1$
				}
				
				if ("1".equals(newValue) || "2".equals(newValue)) {
					report.append(getResources().getString(R.string.report_calibrated_topEdge)).append(preferences.getString(PREF_EDGE_TOP, ""));
					report.append("\n"); //$NON-NLS-1$
					report.append(getResources().getString(R.string.report_calibrated_bottomEdge)).append(preferences.getString(PREF_EDGE_BOTTOM, "")).append("\n"); 
					report.append("\n"); //$NON-NLS-1$
				}
				
				// The separator ends the calibration part, and the wrong-measure text follows on a
				// new line.
				report.append("=====\n"); //$NON-NLS-1$
				
				report.append("\n").append(getResources().getString(R.string.report_wrongMeasure)); //$NON-NLS-1$
				PackageInfo packageInfo = null;
				// A lookup failure is swallowed and leaves packageInfo null, so the subject gets
				// an empty version text.
				try {
					packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (NameNotFoundException e) {
				}
				
				String version = packageInfo != null ? getString(R.string.version, packageInfo.versionName) : ""; //$NON-NLS-1$
				String appName = MarketUtils.getApplicationName(RulerSettings.this);
				
				// MessageFormat fills the subject resource's first placeholder with the app name
				// and the second with the version text. Returning true afterwards saves the chosen
				// report value.
				AdvRuler.sendEmail(RulerSettings.this, report.toString(), 
						MessageFormat.format(getString(R.string.reportDeviceEmailSubject), appName, version),
						R.string.reportDeviceEmailNotifier);
				return true;
			}	
			
		});
	}
	
	/**
	 * The stored value must be an integer string, or parseInt throws. An index outside entries
	 * keeps the current summary. Example: value "1" with three entries shows entries[1].
	 */
	private void updateSummaryFromEntries(ListPreference preference) {
		String value = preference.getValue();
		int index = Integer.parseInt(value);
		CharSequence[] entries = preference.getEntries();
		if (index>=0 && index<entries.length) {
			preference.setSummary(entries[index]);
		}
	}
	
	/**
	 * Takes the value from the listener because the preference still holds its old value while
	 * onPreferenceChange runs. Otherwise the same rules apply.
	 */
	private void updateSummaryFromEntries(ListPreference preference, Object newValue) {
		String value = newValue.toString();
		int index = Integer.parseInt(value);
		CharSequence[] entries = preference.getEntries();
		if (index>=0 && index<entries.length) {
			preference.setSummary(entries[index]);
		}
	}
}

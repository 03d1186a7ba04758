/*
 * Checks the three tilt-based rulers against a camera height of 1.5 m, set before each test. The
 * distance ruler turns the tilt into a ground distance, the height ruler combines two locked aims,
 * and the straight distance ruler gives horizontal and slanted distances from two aims. It also
 * checks each ruler's one-time help prompt and the camera settings screen. Values are in
 * millimetres, so 1.5 m reads back as 1500.
 */
package com.dorvodor.cameraruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DistanceRulersTest extends CameraRulerTestBase {
	/**
	 * atan(0.5) in degrees, about 26.57: the tilt whose tangent is 0.5.
	 */
	private static final double HALF = Math.toDegrees(Math.atan(0.5));

	@Before
	public void cameraHeight() {
		prefs(CameraSettings.PREF_CAMERA_HEIGHT, "1.5 m");
	}

	@Test
	public void tiltGivesTheDistanceFromTheCameraHeight() {
		AdvDistanceRuler a = start(AdvDistanceRuler.class);
		DistanceRuler ruler = (DistanceRuler) a.mRuler;
		// The preference is parsed into millimetres before any tilt arrives.
		assertEquals(1500, ruler.mObjectLength, 1e-9);
		surface(a);
		tilt(a, 30);
		// 1500 / tan 30° is about 2598.08 mm.
		double distance = 1500 / Math.tan(Math.toRadians(30));
		assertEquals(distance, ruler.getObjectDistance(), 0.01);

		// a tap on the aim cross locks the distance and freezes the preview; a second one resumes
		tap(ruler, ruler.getWidth() / 2f, ruler.getHeight() / 2f);
		assertTrue(ruler.mDistanceLocked);
		assertFalse(shadowOf(a.mCamera).isPreviewing());
		tap(ruler, ruler.getWidth() / 2f, ruler.getHeight() / 2f);
		assertFalse(ruler.mDistanceLocked);
		assertTrue(shadowOf(a.mCamera).isPreviewing());

		// the lock button holds the reading while the device moves
		View hold = a.findViewById(R.id.hold);
		hold.performClick();
		tilt(a, 45);
		// The distance is still about 2598.08 mm, although the device now reads 45 degrees.
		assertEquals(distance, ruler.getObjectDistance(), 0.01);
		hold.performClick();

		// a typed camera height
		tapColumn(a, false);
		type("2 m");
		// With a 2000 mm height, the expected distance is about 3464.10 mm.
		assertEquals(2000 / Math.tan(Math.toRadians(30)), ruler.getObjectDistance(), 0.01);
	}

	@Test
	public void twoLocksGiveTheHeight() {
		AdvHeightRuler a = start(AdvHeightRuler.class);
		HeightRuler ruler = (HeightRuler) a.mRuler;
		View preview = a.findViewById(R.id.preview);
		surface(a);
		tilt(a, 45);
		preview.performClick();
		// the bottom is locked, the preview keeps running for the top
		assertTrue(shadowOf(a.mCamera).isPreviewing());
		tilt(a, HALF);
		// Expected 1500 * (0.5 + 1) = 2250 mm.
		assertEquals(1500 * (0.5 + 1), ruler.getObjectDistance(), 0.01);
		preview.performClick();
		assertTrue(ruler.mHeightLocked);
		assertFalse(shadowOf(a.mCamera).isPreviewing());
		idle(1000);
		// After the second lock and a 1000 ms wait, the value is still 2250 mm, so later timer
		// ticks leave it alone.
		assertEquals(2250, ruler.getObjectDistance(), 0.01);
	}

	@Test
	public void straightDistanceFromTwoAims() {
		AdvStraightDistanceRuler a = start(AdvStraightDistanceRuler.class);
		StraightDistanceRuler ruler = (StraightDistanceRuler) a.mRuler;
		View preview = a.findViewById(R.id.preview);
		surface(a);
		tilt(a, -45);
		preview.performClick();
		tilt(a, HALF);
		// horizontal distance 1500 / (0.5 + 1), the object's top 1000 * 0.5 up
		assertEquals(1000, ruler.getObjectDistance(), 0.01);
		// mValues[4] is expected at 1000 * √2, about 1414.21 mm.
		assertEquals(500, ruler.mValues[3], 0.01);
		assertEquals(1000 * Math.sqrt(2), ruler.mValues[4], 0.01);
		preview.performClick();
		assertFalse(shadowOf(a.mCamera).isPreviewing());
		// unlocked and aimed again, nothing of the last measurement is left
		preview.performClick();
		tilt(a, -30);
		assertEquals(0, ruler.mValues[4], 0);
	}

	@Test
	public void firstStartsOfferTheHelpScreens() {
		Object[][] rulers = {{AdvDistanceRuler.class, R.string.distanceRuler_promptHelp, DistanceHelp.class},
				{AdvHeightRuler.class, R.string.heightRuler_promptHelp, HeightHelp.class},
				{AdvStraightDistanceRuler.class, R.string.heightRuler_promptHelp, HeightHelp.class}};
		// Each row pairs a ruler with its prompt text and its help screen; the straight distance
		// ruler reuses the height ruler's prompt and help.
		for (Object[] r : rulers) {
			@SuppressWarnings("unchecked")
			Class<? extends AdvCameraRuler> type = (Class<? extends AdvCameraRuler>) r[0];
			String help = ((Class<?>) r[2]).getName();
			AdvCameraRuler a = start(type);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString((Integer) r[1]), shadowOf(prompt).getMessage().toString());
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(help, intent.getComponent().getClassName());
			// The help screen is built from the started intent and must show exactly one child in
			// its content view.
			Activity screen = Robolectric.buildActivity(((Class<?>) r[2]).asSubclass(Activity.class), intent).setup().get();
			assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());

			// once only; the menu still has it
			ShadowAlertDialog.reset();
			// reset() clears the remembered dialog, so a null below means that the second start
			// showed no prompt.
			a = start(type);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			shadowOf(a).clickMenuItem(MenuUtils.MENU_HELP);
			assertEquals(help, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cameraSettingsShowTheCameraHeights() {
		prefs(CameraSettings.PREF_CAMERA_HEIGHT2, "30 cm");
		AdvDistanceRuler a = start(AdvDistanceRuler.class);
		shadowOf(a).clickMenuItem(MenuUtils.MENU_SETTINGS);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CameraSettings.class.getName(), intent.getComponent().getClassName());
		CameraSettings settings = Robolectric.buildActivity(CameraSettings.class, intent).setup().get();
		Preference height = settings.findPreference(CameraSettings.PREF_CAMERA_HEIGHT);
		// Summaries show the stored strings as typed, units included.
		assertEquals("1.5 m", height.getSummary().toString());
		assertEquals("30 cm", settings.findPreference(CameraSettings.PREF_CAMERA_HEIGHT2).getSummary().toString());
		// The change listener is called directly, as an edit would call it, and must refresh the
		// summary.
		height.getOnPreferenceChangeListener().onPreferenceChange(height, "2 m");
		assertEquals("2 m", height.getSummary().toString());

		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(CameraSettings.PREF_PICTURE_MODE2, false).commit();
		// Returning from settings with PREF_PICTURE_MODE2 off hides the preview view.
		shadowOf(a).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.preview).getVisibility());
	}
}

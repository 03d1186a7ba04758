/*
 * Checks the plain length ruler. Distance and length can be typed through the lock column's dialog
 * or set by the zoom sliders, and each derives the other through span(). The tests also cover the
 * unit button, the lock, freezing and resuming the camera preview, the menu's result codes, and
 * reading the settings back on return. Every test starts a fresh AdvCameraRuler through the base
 * class and reads values from mRuler, in millimetres unless a unit is switched.
 */
package com.dorvodor.cameraruler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvodor.ruler.About;
import com.dorvodor.ruler.AdvRuler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LengthRulerTest extends CameraRulerTestBase {

	/** The tape first spans 130 px of the view's width: length = distance * 130 / width. */
	private static double span(AdvCameraRuler a) {
		// For example, a 520 px wide ruler gives 0.25, so a 2000 mm distance gives a 500 mm
		// length, and a 500 mm length gives a 2000 mm distance.
		return 130.0 / a.mRuler.getWidth();
	}

	private static void drag(ZoomSlider slider, float x) {
		float y = slider.getHeight() / 2f;
		// The down lands on the handle's current position so that the slider takes the drag; the
		// move and the up then carry the handle to x.
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getPosition(), y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void typedDistanceGivesLengthAndTypedLengthGivesDistance() {
		AdvCameraRuler a = start(AdvCameraRuler.class);
		// the length ruler has no help to offer
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tapColumn(a, true);
		type("2 m");
		assertEquals(2000, a.mRuler.getObjectDistance(), 1e-9);
		assertEquals(2000 * span(a), a.mRuler.getObjectLength(), 1e-9);
		tapColumn(a, false);
		type("50 cm");
		assertEquals(500, a.mRuler.getObjectLength(), 1e-9);
		// Typing a length afterwards replaces the distance with length / span; the looser 1e-6
		// tolerance allows for the division.
		assertEquals(500 / span(a), a.mRuler.getObjectDistance(), 1e-6);
	}

	@Test
	public void slidersSetDistanceAndLength() {
		AdvCameraRuler a = start(AdvCameraRuler.class);
		ZoomSlider distance = (ZoomSlider) a.findViewById(R.id.distance);
		drag(distance, distance.getWidth() / 2f);
		assertTrue(distance.getValue() > 0);
		// The slider value maps to millimetres by cosh(value / 1200), so a value of 0 gives 1 and
		// a value of 1200 gives about 1.543.
		double d = Math.cosh(distance.getValue() / 1200.0);
		assertEquals(d, a.mRuler.getObjectDistance(), 1e-9);
		assertEquals(d * span(a), a.mRuler.getObjectLength(), 1e-9);
		ZoomSlider length = (ZoomSlider) a.findViewById(R.id.length);
		drag(length, length.getWidth() * 0.8f);
		double l = Math.cosh(length.getValue() / 1200.0);
		// a redraw leaves the handle where it was dropped
		length.draw(new Canvas(Bitmap.createBitmap(length.getWidth(), length.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(length.getWidth() * 0.8f, length.getPosition(), 1);
		assertEquals(l, a.mRuler.getObjectLength(), 1e-9);
		// The slider moved last decides: setting the length makes the distance follow as l / span.
		assertEquals(l / span(a), a.mRuler.getObjectDistance(), 1e-6);
	}

	@Test
	public void buttonTogglesTheUnitAndLongPressTheSystem() {
		AdvCameraRuler a = start(AdvCameraRuler.class);
		tapColumn(a, true);
		type("2 m");
		View button = a.findViewById(R.id.button);
		button.performClick();
		// A click switches to centimetres, so 2000 mm reads back as 200.
		assertEquals(a.getString(R.string.unit_cm), a.mRuler.mUnitName);
		assertEquals(200, a.mRuler.getObjectDistance(), 1e-9);
		button.performLongClick();
		assertEquals(a.getString(R.string.unit_foot), a.mRuler.mUnitName);
		// A long press switches the system to feet (2000 / 304.8 is about 6.562), shows a toast
		// and saves cameraUnit as true.
		assertEquals(2000 / 304.8, a.mRuler.getObjectDistance(), 1e-9);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("cameraUnit", false));
	}

	@Test
	public void lockDisablesTheControls() {
		AdvCameraRuler a = start(AdvCameraRuler.class);
		View hold = a.findViewById(R.id.hold);
		hold.performClick();
		assertTrue(a.mRuler.mLock);
		// While the lock is on, the unit button and the length slider are disabled, and a tap on
		// the column opens no dialog.
		assertFalse(a.findViewById(R.id.button).isEnabled());
		assertFalse(a.findViewById(R.id.length).isEnabled());
		tapColumn(a, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		hold.performClick();
		assertFalse(a.mRuler.mLock);
		tapColumn(a, true);
		// After unlocking, the same tap opens the input dialog again.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void previewFreezesAndResumes() {
		AdvCameraRuler a = start(AdvCameraRuler.class);
		surface(a);
		Camera camera = a.mCamera;
		View level = a.findViewById(R.id.level);
		ImageView preview = (ImageView) a.findViewById(R.id.preview);
		SensorManager sensors = (SensorManager) a.getSystemService(Activity.SENSOR_SERVICE);
		assertTrue(shadowOf(camera).isPreviewing());
		// A running preview shows the level, keeps it registered for sensor events and offers the
		// freeze icon.
		assertTrue(a.mRuler.mPreviewRunning);
		assertEquals(View.VISIBLE, level.getVisibility());
		assertTrue(shadowOf(sensors).hasListener((BubbleLevel) level));
		assertEquals(R.drawable.ic_menu_camera_freeze, shadowOf(preview.getDrawable()).getCreatedFromResId());

		preview.performClick();
		assertFalse(shadowOf(camera).isPreviewing());
		assertFalse(a.mPreviewRunning || a.mRuler.mPreviewRunning);
		assertEquals(View.INVISIBLE, level.getVisibility());
		assertFalse(shadowOf(sensors).hasListener((BubbleLevel) level));
		assertEquals(R.drawable.ic_menu_camera_preview, shadowOf(preview.getDrawable()).getCreatedFromResId());

		// the camera key resumes it
		a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertTrue(shadowOf(camera).isPreviewing());
		mController.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(sensors).hasListener((BubbleLevel) level));
	}

	@Test
	public void menuEndsWithTheChosenRulersCode() {
		// Each row pairs a menu item with the result code the activity must finish with.
		int[][] items = {{MenuUtils.MENU_CAMERA, AdvRuler.RESULT_CODE_CAMERA},
				{MenuUtils.MENU_DISTANCE, AdvRuler.RESULT_CODE_DISTANCE},
				{MenuUtils.MENU_HEIGHT, AdvRuler.RESULT_CODE_HEIGHT}};
		for (int[] item : items) {
			AdvCameraRuler a = start(AdvCameraRuler.class);
			shadowOf(a).clickMenuItem(item[0]);
			assertEquals(item[1], shadowOf(a).getResultCode());
			assertTrue(a.isFinishing());
		}
		// About is started rather than returned to, and it receives the appName extra given at
		// start.
		AdvCameraRuler a = start(AdvCameraRuler.class);
		shadowOf(a).clickMenuItem(MenuUtils.MENU_ABOUT);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals("Ruler", about.getStringExtra("appName"));
	}

	@Test
	public void lengthSettingsAreReadOnReturn() {
		// A cameraAdjustment of 2 is read at start and shown as the summary checked below.
		prefs("cameraAdjustment", "2");
		AdvCameraRuler a = start(AdvCameraRuler.class);
		surface(a);
		tapColumn(a, true);
		type("2 m");
		shadowOf(a).clickMenuItem(MenuUtils.MENU_SETTINGS);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LengthSettings.class.getName(), intent.getComponent().getClassName());
		LengthSettings settings = Robolectric.buildActivity(LengthSettings.class, intent).setup().get();
		EditTextPreference adjustment = (EditTextPreference) settings.findPreference(LengthSettings.PREF_CAMERA_ADJUSTMENT);
		assertEquals("2", adjustment.getSummary().toString());

		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(LengthSettings.PREF_PICTURE_MODE, false)
				.putString(LengthSettings.PREF_CAMERA_ADJUSTMENT, "3")
				.putBoolean(LengthSettings.PREF_CAMERA_LEVEL, false).putInt("cameraUnitIndex", 2).commit();
		shadowOf(a).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.preview).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.level).getVisibility());
		// A cameraUnitIndex of 2 selects centimetres.
		assertEquals(a.getString(R.string.unit_cm), a.mRuler.mUnitName);
		// the new adjustment rescales the length at once: 130 px span at the distance held
		assertEquals(a.mRuler.getObjectDistance() * span(a) * 3, a.mRuler.getObjectLength(), 1e-9);
	}
}

/*
 * Starts the free AdvRuler with 200 ppi and one hand saved. It checks drawing, the buttons and
 * touch gestures, saved hand positions, the settings round trip, the upgrade link and the paid
 * build's route to the camera rulers. Most checks read the default SharedPreferences, where the
 * activity saves what each gesture changed. FREE_VERSION and Ruler.mPPI are static, so the @Before
 * sets the flag for every test and the paid test puts it back.
 */
package com.dorvodor.ruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorvodor.cameraruler.AdvCameraRuler;
import com.dorvodor.cameraruler.AdvDistanceRuler;
import com.dorvodor.rulerpro.AdvRulerPro;
import com.dorvodor.utils.AudioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvRulerTest {
	private SharedPreferences mPrefs;

	@Before
	public void savedPPI() {
		AdvRuler.FREE_VERSION = true;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// hands starts at 1, which the double tap later cycles to 2.
		mPrefs.edit().putString("ppi", "200").putString("hands", "1").commit();
	}

	private <T extends AdvRuler> T start(ActivityController<T> controller) {
		T activity = controller.setup().get();
		// Idling the main looper runs what the activity posted during setup, so its views are laid
		// out before use.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void touch(Ruler ruler, long time, int action, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Each event's eventTime is offset from the current uptime by time, which orders the steps
		// of a gesture; every event carries one pointer at (x, y).
		ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
	}

	@Test
	public void startsAndDrawsAtTheSavedPPI() {
		// Every media source gets empty media info so that the sounds can be created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start(Robolectric.buildActivity(AdvRuler.class));
		// AudioUtils keeps its players in a static array, read here after the first start.
		MediaPlayer[] sounds = ReflectionHelpers.getStaticField(AudioUtils.class, "mPlayers");
		AdvRuler activity = start(Robolectric.buildActivity(AdvRuler.class));
		// a second start releases the first start's sounds
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds[0]).getState());
		// The saved string "200" ends up in the static Ruler.mPPI.
		assertEquals(200.0, Ruler.mPPI, 0);
		Ruler ruler = activity.mRuler;
		assertTrue(ruler.getWidth() > 0);
		// Drawing at full size must complete without throwing.
		ruler.draw(new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void buttonLockAndGestures() {
		AdvRuler activity = start(Robolectric.buildActivity(AdvRuler.class));
		Ruler ruler = activity.mRuler;
		// a tap with nothing shifted cycles the origin; a long press toggles both units
		activity.mButton.performClick();
		// With no origin saved before, one tap saves origin 1.
		assertEquals("1", mPrefs.getString("origin", null));
		activity.mButton.performLongClick();
		assertFalse(mPrefs.getBoolean("leftUnit", true));
		assertTrue(mPrefs.getBoolean("rightUnit", false));
		// dragging the left scale shifts it: the next tap resets it and keeps the origin
		float y = ruler.getHeight() - 20;
		// The press starts 5 px from the left edge and 20 px above the bottom, then drags 30 px
		// up.
		touch(ruler, 0, MotionEvent.ACTION_DOWN, 5, y);
		touch(ruler, 10, MotionEvent.ACTION_MOVE, 5, y - 30);
		touch(ruler, 20, MotionEvent.ACTION_UP, 5, y - 30);
		activity.mButton.performClick();
		assertEquals("1", mPrefs.getString("origin", null));
		assertEquals(activity.getString(R.string.originReset, activity.getString(R.string.leftRuler)),
				ShadowToast.getTextOfLatestToast());
		// a double tap in the middle cycles the hands
		float x = ruler.getWidth() / 2;
		// Two short taps at the same point, 100 ms apart.
		touch(ruler, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(ruler, 50, MotionEvent.ACTION_UP, x, y);
		touch(ruler, 150, MotionEvent.ACTION_DOWN, x, y);
		touch(ruler, 200, MotionEvent.ACTION_UP, x, y);
		assertEquals("2", mPrefs.getString("hands", null));
		// a fling swaps steel and copper
		touch(ruler, 1000, MotionEvent.ACTION_DOWN, x + 60, y);
		touch(ruler, 1010, MotionEvent.ACTION_MOVE, x, y);
		touch(ruler, 1020, MotionEvent.ACTION_UP, x - 60, y);
		assertEquals("1", mPrefs.getString("background", null));
		// keys move the selected hand
		ruler.mPosition = 100;
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// DPAD_DOWN moves mPosition from 100 to 101.
		assertEquals(101, ruler.mPosition, 0);
		// the lock ignores the button
		activity.mLockButton.performClick();
		assertTrue(ruler.mLock);
		activity.mButton.performClick();
		// origin is still 1, which shows the click had no effect while the lock was on.
		assertEquals("1", mPrefs.getString("origin", null));
	}

	@Test
	public void handPositionsSurviveARestart() {
		ActivityController<AdvRuler> controller = Robolectric.buildActivity(AdvRuler.class);
		// The position is set directly on the ruler and must be saved by the pause, stop and
		// destroy sequence.
		start(controller).mRuler.mSecondPosition = 222;
		controller.pause().stop().destroy();
		assertEquals(222, start(Robolectric.buildActivity(AdvRuler.class)).mRuler.mSecondPosition, 0);
	}

	@Test
	public void settingsShowSummariesAndApplyOnReturn() {
		mPrefs.edit().putString("origin", "2").commit();
		ListPreference origin = (ListPreference) Robolectric.setupActivity(RulerSettings.class)
				.findPreference(RulerSettings.PREF_ORIGIN);
		// The summary is the entry at the stored index 2.
		assertEquals(origin.getEntries()[2], origin.getSummary());
		AdvRuler activity = start(Robolectric.buildActivity(AdvRuler.class));
		shadowOf(activity).clickMenuItem(R.id.menu_preference);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RulerSettings.class.getName(), intent.getComponent().getClassName());
		// Written while settings are open and applied when the cancelled result arrives; the
		// result also turns the lock on.
		mPrefs.edit().putString("ppi", "250").putBoolean("lock", true).commit();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(250.0, Ruler.mPPI, 0);
		assertTrue(activity.mRuler.mLock);
	}

	@Test
	public void upgradeOpensTheStorePage() {
		AdvRuler activity = start(Robolectric.buildActivity(AdvRuler.class));
		shadowOf(activity).clickMenuItem(R.id.upgrade);
		// The neutral button leads to the view intent checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data string ends with the paid package's name.
		assertTrue(intent.getDataString().endsWith("com.dorvodor.rulerpro"));
	}

	@Test
	public void paidBuildOpensTheCameraRulers() throws Exception {
		AdvRulerPro activity = start(Robolectric.buildActivity(AdvRulerPro.class));
		// no other app may open the paid build
		assertFalse(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
		shadowOf(activity).clickMenuItem(R.id.menu_length);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera ruler is started for a result and receives About as its aboutClass.
		assertEquals(AdvCameraRuler.class.getName(), intent.getComponent().getClassName());
		assertEquals(About.class.getName(), intent.getStringExtra("aboutClass"));
		// a camera screen asks for the next one through its result code
		shadowOf(activity).receiveResult(intent, AdvRuler.RESULT_CODE_DISTANCE, null);
		assertEquals(AdvDistanceRuler.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Set back to true, as the @Before does, because the static value is shared across tests.
		AdvRuler.FREE_VERSION = true;
	}
}

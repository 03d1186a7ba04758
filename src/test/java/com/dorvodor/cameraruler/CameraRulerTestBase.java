/*
 * Shared setup for the camera ruler tests. start() launches an activity with the extras the app
 * passes, settles its main looper, adds the two sensors the bubble level listens to, and draws the
 * ruler once. The static helpers then act as the user (taps, typed dialog input, the lock column),
 * as the system (surface creation) and as the device (tilt). Each helper idles the main looper so
 * that posted work has run before a test asserts. mController keeps the last controller so that
 * subclasses can drive the lifecycle, for example pause().
 */
package com.dorvodor.cameraruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.dorvodor.ruler.About;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the camera rulers as the app does and plays the user, the surface and the tilt sensors.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraRulerTestBase {
	protected ActivityController<? extends AdvCameraRuler> mController;

	protected <T extends AdvCameraRuler> T start(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("aboutClass", About.class.getName())
				.putExtra("appName", "Ruler")
				.putExtra("pictureFolder", "Pictures");
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		mController = controller;
		controller.setup();
		// Runs what setup() posted, before the sensors are added and the ruler is drawn.
		idle(0);
		// the level's sensors, registered once the preview runs
		ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Activity.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		draw(controller.get().mRuler);
		return controller.get();
	}

	protected static void prefs(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString(key, value).commit();
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static void draw(View v) {
		// The bitmap takes the view's size, so the view must already be laid out with a nonzero
		// width and height, or createBitmap throws.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up is stamped 50 ms after the down, which makes a short tap; idle(0) then runs any
		// click handling the view posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** Taps the lock button's column above it (distance input) or below it (length input). */
	protected static void tapColumn(AdvCameraRuler a, boolean above) {
		View hold = a.findViewById(R.id.hold);
		// The tap lands 4 px outside the button, at its horizontal centre, on the ruler view
		// rather than on the button.
		tap(a.mRuler, (hold.getLeft() + hold.getRight()) / 2f, above ? hold.getTop() - 4 : hold.getBottom() + 4);
	}

	/** Types into the ruler's input dialog and confirms it. */
	protected static void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** The system creates the preview surface. */
	protected static void surface(AdvCameraRuler a) {
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.surface_camera)).getHolder());
		idle(0);
	}

	/** Tilts the device so that the level reads the angle, then lets the ruler's timer read it. */
	protected static void tilt(Activity a, double degrees) {
		SensorManager manager = (SensorManager) a.getSystemService(Activity.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {0, 0, 0}).build());
		double r = Math.toRadians(degrees);
		// Gravity lies in the y-z plane; for 30 degrees, g = (0, 8.50, -4.91).
		float[] g = {0, (float) (9.81 * Math.cos(r)), (float) (-9.81 * Math.sin(r))};
		// the level smooths its readings, so the new tilt is held for a while
		for (int i = 0; i < 80; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(g.clone()).build());
		}
		idle(250);
	}
}

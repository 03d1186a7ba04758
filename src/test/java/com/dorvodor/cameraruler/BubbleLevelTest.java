/*
 * Drives a BubbleLevel laid out at 240 x 240 px with one orientation event (azimuth 0, pitch,
 * roll) and one accelerometer event. It draws the level onto a recording canvas and checks where
 * the bubble lands and how far the drawing turned. level() builds a fresh level for each call,
 * feeds both sensors, draws and unregisters, so calls within one test do not see each other's
 * events. The second test calls LevelUtils directly: the orientation switch with its dead band,
 * and getDegree's null for impossible tilts.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;

import com.dorvodor.utils.LevelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The level placed from sensor events, as BubbleLevel draws it on a 240 px view. */
@RunWith(RobolectricTestRunner.class)
public class BubbleLevelTest {
	/** Keeps the first circle drawn (the bubble) and the turn. */
	static class Recorder extends Canvas {
		/**
		 * x starts as NaN to mean that nothing is recorded yet, so only the first circle's centre
		 * is kept; turn sums every rotate call.
		 */
		float x = Float.NaN, y, turn;

		@Override
		public void rotate(float degrees) {
			turn += degrees;
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			if (Float.isNaN(x)) {
				x = cx;
				y = cy;
			}
		}
	}

	/** Bubble offset for a tilt of 10 degrees: tan(10) * (120 - 13). */
	private static final float TEN = (float) (Math.tan(Math.toRadians(10)) * 107);

	private static Recorder level(float pitch, float roll, double degX, double degY, double degZ) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		// The sensor manager outlives each call, so the sensors are added only while none is
		// listed; the events below go to get(0) of each type.
		if (manager.getSensorList(Sensor.TYPE_ORIENTATION).isEmpty()) {
			shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
			shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		BubbleLevel level = new BubbleLevel(RuntimeEnvironment.getApplication());
		// A 240 px square puts the centre, and so the resting bubble, at (120, 120).
		level.layout(0, 0, 240, 240);
		level.registerSensorListener();
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				manager.getSensorList(Sensor.TYPE_ORIENTATION).get(0), new float[] {0, pitch, roll}).build());
		// gravity's pull reads as the device's up, scaled to 9.81 by the cosines of its angles
		float[] up = new float[3];
		double[] deg = {degX, degY, degZ};
		for (int i = 0; i < 3; i++) {
			// For example, degrees (80, 90, 10) give (1.70, 0, 9.66) m/s², and (90, 90, 0) gives
			// (0, 0, 9.81) for a device lying flat.
			up[i] = (float) (9.81 * Math.cos(Math.toRadians(deg[i])));
		}
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				manager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), up).build());
		Recorder canvas = new Recorder();
		level.draw(canvas);
		// Unregistering keeps the next call's events away from this level.
		level.unregisterSensorListener();
		return canvas;
	}

	private static void assertBubble(Recorder canvas, float x, float y, float turn) {
		assertEquals(x, canvas.x, 0.05);
		assertEquals(y, canvas.y, 0.05);
		assertEquals(turn, canvas.turn, 0);
	}

	@Test
	public void bubbleFollowsTheRaisedEdgeLyingFlatAndHeldUp() {
		// lying flat: centred; right edge raised 10 degrees: only x moves, to the right
		assertBubble(level(0, 0, 90, 90, 0), 120, 120, 0);
		// TEN is about 18.87 px, so the bubble is expected near x = 138.87.
		assertBubble(level(0, 10, 80, 90, 10), 120 + TEN, 120, 0);
		// upright, screen leaning back 10 degrees: only y moves, up the screen
		assertBubble(level(-80, 0, 90, 10, 80), 120, 120 - TEN, 0);
		// right edge up: the drawing turns 90 degrees; bottom edge raised 10 degrees moves x
		assertBubble(level(0, 90, 10, 100, 90), 120 + TEN, 120, 90);
	}

	@Test
	public void orientationKeepsWithinTheDeadBandAndTiltStopsAt90() {
		int flat = ExifInterface.ORIENTATION_UNDEFINED, upright = ExifInterface.ORIENTATION_NORMAL;
		// From flat, pitch -48 stays flat but -55 switches to upright; from upright, -42 stays
		// upright but -35 falls back to flat, so the switch point depends on the direction of
		// travel.
		assertEquals(flat, LevelUtils.getOrientation(-48, 0, flat));
		assertEquals(upright, LevelUtils.getOrientation(-55, 0, flat));
		assertEquals(upright, LevelUtils.getOrientation(-42, 0, upright));
		assertEquals(flat, LevelUtils.getOrientation(-35, 0, upright));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_180, LevelUtils.getOrientation(90, 5, upright));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, LevelUtils.getOrientation(-10, -80, upright));
		assertEquals(flat, LevelUtils.getOrientation(-175, 0, flat));
		// getDegree returns null for a pitch beyond 90 and for a NaN pitch.
		assertNull(LevelUtils.getDegree(95, 0, 0, 0, upright, false));
		assertNull(LevelUtils.getDegree(Float.NaN, 0, 0, 0, upright, false));
	}
}

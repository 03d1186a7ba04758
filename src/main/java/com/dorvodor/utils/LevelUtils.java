package com.dorvodor.utils;

import android.media.ExifInterface;

/**
 * Maths of the bubble level, in degrees. Lying flat the level reads the tilt of the screen; held
 * upright it reads the turn in the screen plane and the lean of the screen from vertical.
 */
public class LevelUtils {
	/**
	 * Degrees by which another way of holding the device must win before the orientation changes.
	 */
	private static final float DEAD_BAND = 10;

	private static final int[] ORIENTATIONS = {ExifInterface.ORIENTATION_UNDEFINED,
			ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_180,
			ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_ROTATE_90};

	/**
	 * How the device is held, from the orientation sensor's pitch (-90 with the top edge up) and
	 * roll (90 with the right edge up): UNDEFINED lying flat, NORMAL top edge up, ROTATE_180 top
	 * edge down, ROTATE_270 right edge up, ROTATE_90 left edge up. The edge raised most wins, but
	 * current stays until another way beats it by DEAD_BAND degrees.
	 */
	public static int getOrientation(float pitch, float roll, int current) {
		// Height of the top edge: 90 upright, -90 upside down, 0 lying flat on either face.
		float top = -(float) Math.toDegrees(Math.asin(Math.sin(Math.toRadians(pitch))));
		float[] scores = {90 - Math.max(Math.abs(top), Math.abs(roll)), top, -top, roll, -roll};
		int best = 0;
		float currentScore = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < ORIENTATIONS.length; i++) {
			if (scores[i] > scores[best]) {
				best = i;
			}
			if (ORIENTATIONS[i] == current) {
				currentScore = scores[i];
			}
		}
		return scores[best] - currentScore < DEAD_BAND ? current : ORIENTATIONS[best];
	}

	/**
	 * Tilt about the two screen axes. Lying flat (UNDEFINED): {pitch, roll}, which rise with the
	 * right and the bottom edge. Held upright: {turn in the screen plane away from the raised edge
	 * (yaw is 0 with the top edge up, 90 with the right edge up), z, the screen's lean from
	 * vertical}.
	 */
	public static float[] getXYDegree(float yaw, float pitch, float roll, float z, int orientation) {
		if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
			return new float[] {pitch, roll};
		}
		float turn = yaw - getUp(orientation);
		turn -= 360 * Math.round(turn / 360);
		return new float[] {turn, z};
	}

	/**
	 * Degrees, clockwise from base, the level's drawing turns so that its top is the raised edge.
	 */
	public static int getRotation(int orientation, int base) {
		return (base + getUp(orientation)) % 360;
	}

	/**
	 * The tilt x/y relative to x0/y0 on the level's axes, or null from 90 degrees on (or for
	 * NaN), where a bubble placed by the tangent would turn back. Held sideways or upside down,
	 * BubbleLevel hands the pair over swapped; unless levelAxes is true, such a pair is turned back
	 * onto the level's axes.
	 */
	public static float[] getDegree(float x, float y, float x0, float y0, int orientation,
			boolean levelAxes) {
		float dx = x - x0;
		float dy = y - y0;
		if (!levelAxes && orientation != ExifInterface.ORIENTATION_NORMAL
				&& orientation != ExifInterface.ORIENTATION_UNDEFINED) {
			float swap = dx;
			dx = dy;
			dy = -swap;
		}
		if (!(Math.abs(dx) < 90 && Math.abs(dy) < 90)) {
			return null;
		}
		return new float[] {dx, dy};
	}

	/**
	 * Where the raised edge is, as an angle clockwise from the top edge.
	 */
	private static int getUp(int orientation) {
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 270;
		default:
			return 0;
		}
	}
}

/*
 * Custom image view that draws a spirit level driven by device sensors. Orientation events store
 * raw pitch and roll. Accelerometer events are low-pass filtered, normalized and turned into
 * angles, mRawZ and the bubble coordinates mX/mY. invalidate then redraws. onDraw centers a glass
 * image and rotates to the detected orientation. It places the bubble by the tangent of its tilt,
 * clamped to the unit disc, and colours dashed guides by whether the tilt is under one degree.
 */
package com.dorvodor.cameraruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvodor.utils.LevelUtils;

import java.util.List;

public class BubbleLevel extends ImageView implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mSensorOrien;
	private Sensor mSensorAccel;
	private boolean mHasOrientation = false;
	/**
	 * While true, onSensorChanged ignores every event, so mX, mY and mRawZ keep their last values.
	 */
	public boolean mLock = false;
	
	private float mX;
	private float mY;
	private int mCenterX;
	private int mCenterY;

	private int mOrientation;
	public int mNaturalOrientation;

	private float mRawPitch;
	private float mRawRoll;
	
	/**
	 * Tilt of the z axis in degrees, between -90 and 90. AdvDistanceRuler's timer reads it as the
	 * ruler angle.
	 */
	public float mRawZ;

	private long mLastUpdate = -1;
	/**
	 * Smoothing factor shared by all instances: each filtered sample moves 20% of the way toward
	 * the new reading.
	 */
	static float mSensorSensitivity = 0.2f;

	protected float accelVals[] = {0.0f, 0.0f, 0.0f};
	/**
	 * Tilt size in degrees from the last bubble placement. It is NaN before the first placement
	 * and when getDegree returns null. Because NaN < 1 is false, the not-level colours are then
	 * used.
	 */
	private float mDifference = Float.NaN;

	private BitmapDrawable mBubbleBitmap;
	private BitmapDrawable mGlassBitmap;
	private float mRadius;

	/**
	 * A value of 0 means unset, and onDraw then falls back to a drawn circle or built-in colours.
	 */
	public int mGlassID = 0;
	public int mBubbleID = 0;
	public int mLineColorID = 0;
	public int mLevelColorID = 0;
	public int mStrokeWidth = 2;

	public int mSize = 240;

	public BubbleLevel(Context context) {
		super(context);
		
	}

	public BubbleLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleLevel(Context context,
			   AttributeSet attrs,
			   int defStyle) {
		super(context, attrs, defStyle);
	}

	public void unregisterSensorListener() {
		// Clearing every reference lets a later registerSensorListener fetch the manager and
		// sensors again.
		if (mSensorManager != null) {
			if (mSensorOrien != null) {
				mSensorManager.unregisterListener(this, mSensorOrien);
				mSensorOrien = null;
			}
			if (mSensorAccel != null) {
				mSensorManager.unregisterListener(this, mSensorAccel);
				mSensorAccel = null;
			}
			mSensorManager = null;
		}
	}
	
	public void registerSensorListener() {
		// Once a manager exists, further calls do nothing until unregisterSensorListener runs, so
		// listeners are not added twice.
		if (mSensorManager == null) {
			 mSensorManager = 
				 (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			
			List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (sensors.size() > 0) {
				mSensorOrien = sensors.get(0);
				boolean registered = mSensorManager.registerListener(this,
					mSensorOrien,
					SensorManager.SENSOR_DELAY_FASTEST);

				if (!registered) {
					mSensorManager.unregisterListener(this, mSensorOrien);
				}
			}
			sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				mSensorAccel = sensors.get(0);
				boolean registered = mSensorManager.registerListener(this,
					mSensorAccel,
					SensorManager.SENSOR_DELAY_FASTEST);

				if (!registered) {
					mSensorManager.unregisterListener(this, mSensorAccel);
				}
			}
		}
	}

    /**
     * Smooths in place: output[i] += 0.2 * (input[i] - output[i]), so a steady 10 from 0 gives 2,
     * then 3.6, then 4.88. A null output returns the input array unfiltered.
     */
    protected float[] lowPass( float[] input, float[] output ) {
        if ( output == null ) return input;  
        
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + mSensorSensitivity * (input[i] - output[i]);
        }
        return output;
    }
	
	// SensorEventListener interface
	public void onSensorChanged(SensorEvent event) {
		// Filter sensor noises
		if (!mLock) {
			if (event.sensor == mSensorOrien) {
				float pitch = event.values[1];
				float roll = event.values[2];
				mRawPitch = pitch;
				mRawRoll = roll;
				mHasOrientation = true;
			} else 	if (event.sensor == mSensorAccel) {
				// Accelerometer samples are dropped until an orientation sample has arrived, so
				// the first mOrientation comes from real pitch and roll.
				if (mHasOrientation) {
					accelVals = lowPass(event.values, accelVals);
				    // Dividing by this magnitude brings each component into [-1, 1] for asin.
				    float norm_Of_g = (float) Math.sqrt(accelVals[0] * accelVals[0] + accelVals[1] * accelVals[1] + accelVals[2] * accelVals[2]);

				    float x = accelVals[0];
				    float y = accelVals[1];
				    float z = accelVals[2];
				    // Normalize the accelerometer vector
				    x = x / norm_Of_g;
				    y = y / norm_Of_g;
				    z = z / norm_Of_g;

				    // atan2 does not depend on scale, so yaw uses the unnormalized values; equal x
				    // and y give 45 degrees.
				    float yaw = (float) (Math.atan2(accelVals[0], accelVals[1]) / Math.PI) * 180;
				    float pitch = (float) Math.toDegrees( Math.asin(x)); 
				    float roll = -(float) Math.toDegrees( Math.asin(y));
					// Each angle is asin of a unit component in degrees. A component of 1 gives
					// 90, and since z is negated, z = 1 gives mRawZ = -90.
					mRawZ = -(float) Math.toDegrees( Math.asin(z));
					mOrientation = LevelUtils.getOrientation(mRawPitch, mRawRoll, mOrientation);

					float[] xyDegree = LevelUtils.getXYDegree(yaw, pitch, roll, mRawZ, mOrientation);

					// In natural orientation 0 held normally, the pair maps straight to X and
					// negated Y; otherwise the two are swapped.
					if (mNaturalOrientation == 0
							&& (mOrientation == ExifInterface.ORIENTATION_NORMAL
							|| mOrientation == ExifInterface.ORIENTATION_UNDEFINED)) {
						mY = -xyDegree[1];
						mX = xyDegree[0];
					} else {
						mY = xyDegree[0];
						mX = xyDegree[1];					
					}
					
					invalidate();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	private void initBitmaps() {
		if (mBubbleBitmap == null && mBubbleID != 0) {
			mBubbleBitmap = (BitmapDrawable)getResources().getDrawable(mBubbleID);
		}
		if (mGlassBitmap == null && mGlassID != 0) {
			mGlassBitmap = (BitmapDrawable)getResources().getDrawable(mGlassID);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initCenter();
		initBitmaps();
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		
		int size = mSize;
		int rectSize = 0;
		// The glass is drawn before rotating, so it stays upright, and its width becomes the
		// bubble's travel diameter.
		if (mGlassBitmap != null) {
			Bitmap bmp = mGlassBitmap.getBitmap();
			drawBitmap(canvas, paint, bmp);
			rectSize = bmp.getWidth();
			size = rectSize; 
		}

		float rotation = LevelUtils.getRotation(mOrientation, 0);
		canvas.save();
		canvas.rotate(rotation, mCenterX, mCenterY);	
		
		if (mBubbleBitmap != null) {
			Bitmap bmp = mBubbleBitmap.getBitmap();
			// Bubble placement updates mDifference, which the guidelines and the ring below read
			// for colour, so it must come first.
			drawBubble(canvas, paint, bmp, size/2);
			rectSize = bmp.getWidth();
		} else {
			drawCircle(canvas, paint, size/2);
			// 20 matches the fixed 10-pixel half-width that drawCircle assumes.
			rectSize = 20;
		}
		int lineColor = 0xFFFFFFFF;
		int levelColor = 0xFF000000; 
		if (mLineColorID != 0) {
			lineColor = getResources().getColor(mLineColorID);
		}
		if (mLevelColorID != 0) {
			levelColor = getResources().getColor(mLevelColorID);
		}
		// The +4 sets the guide square just outside the bubble; a 40 px bubble gets a 44 px
		// square.
		drawGuidelines(canvas, paint, lineColor, levelColor, rectSize+4);
		// With no glass image, a dashed ring of diameter mSize stands in for it. It is green (or
		// the level colour) under one degree and white (or the line colour) otherwise.
		if (mGlassBitmap == null) {
			size = mSize;
			if (mDifference < 1) {
				int color = 0xFF00FF00;
				if (mLevelColorID != 0) {
					color = getResources().getColor(mLevelColorID);
				}
				paint.setColor(color);
			} else {
				int color = 0xFFFFFFFF;
				if (mLineColorID != 0) {
					color = getResources().getColor(mLineColorID);
				}
				paint.setColor(color);
			}
			canvas.save();
	
			paint.setStrokeWidth(mStrokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
	
			PathEffect effects = new DashPathEffect(new float[] {8, 8}, 0);
			paint.setPathEffect(effects);
			canvas.drawCircle(mCenterX, mCenterX,
					size / 2 - mStrokeWidth/2,
					paint);
			canvas.restore();
		}
		canvas.restore();
	}

	private void initCenter() {
		// Runs only while mRadius is 0, so size and center come from the width once. Height is
		// taken equal to width.
		if (mRadius == 0) {
			mSize = this.getWidth();
			int width = mSize; 
			int height = mSize;
			mRadius = 21f;
			mCenterX = width / 2;
			mCenterY = height / 2;
		}
	}

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bmp) {
		float x = mCenterX;
		float y = mCenterY;
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
	    canvas.drawBitmap(bmp, x - width/2, y - height/2, paint);
	}

	/**
	 * Draws a dashed square of side rectSize around the center, plus four dashed ticks of the same
	 * length running outward from its edge midpoints. Dashes and gaps are rectSize/5, e.g. 8.8 px
	 * for 44.
	 */
	private void drawGuidelines(Canvas canvas, Paint paint, int lineColor, int levelColor, int rectSize) {
		
		canvas.save();

		int color = lineColor;
		if (mDifference < 1) {
			color = levelColor;
		}
		paint.setColor(color);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setAntiAlias(true);

		float x = mCenterX - rectSize/2;
		float y = mCenterY - rectSize/2;
		float width = rectSize;
		float height = rectSize;

		PathEffect effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x, y, x+width, y, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x+width, y, x+width, y+height, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x+width, y+height, x, y+height, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x, y+height, x, y, paint);
		
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x + width, mCenterY, x + 2 * width, mCenterY, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(x , mCenterY, x - 1 * width, mCenterY, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(mCenterX, y + height, mCenterX, y + 2 * height, paint);
		effects = new DashPathEffect(new float[] {rectSize / 5f, rectSize / 5f}, 0);
		paint.setPathEffect(effects);
		canvas.drawLine(mCenterX, y , mCenterX, y - 1 * height, paint);
		
		canvas.restore();
	}

	/**
	 * Clamps x to [-1, 1], then y to ±sqrt(1 - x²) so the point stays in the unit circle; (0.8,
	 * 0.9) becomes (0.8, 0.6).
	 */
	private void limitOffset(float[] offset) {
		if (offset[0] > 1) {
			offset[0] = 1;
		} else if (offset[0] < -1) {
			offset[0] = -1;
		}
		float max = (float) Math.sqrt(1 - offset[0] * offset[0]);
		if (offset[1] > max) {
			offset[1] = max;
		}
		if (offset[1] < -max) {
			offset[1] = -max;
		}
	}

	private void drawBubble(Canvas canvas, Paint paint, Bitmap bmp, int maxDistance) {
		float x = mCenterX;
		float y = mCenterY;
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// If getDegree returns null, the bubble stays centered and mDifference becomes NaN.
		float[] bipolar = LevelUtils.getDegree(mX, mY, 0, 0, mOrientation, false);
		if (bipolar != null) {
			float[] offset = new float[] {(float) Math.tan(Math.toRadians(bipolar[0])),
							(float) Math.tan(Math.toRadians(bipolar[1]))};
			limitOffset(offset);
			// Travel is the tangent of each angle times the room inside the glass: maxDistance
			// minus half the bubble minus 3. With maxDistance 120 and a 40 px bubble that room is
			// 97, so 45 degrees moves the bubble 97 px.
			float offsetX = offset[0] * (maxDistance - width / 2 - 3);
			float offsetY = offset[1] * (maxDistance - width / 2 - 3);

			x += offsetX;
			y -= offsetY;
			// Combined tilt in degrees; under 1 counts as level when colouring.
			mDifference = (float) Math.sqrt(bipolar[0] * bipolar[0] + bipolar[1] * bipolar[1]);
		} else {
			mDifference = Float.NaN;
		}
	    canvas.drawBitmap(bmp, x - width/2, y - height/2, paint);
	}

	private void drawCircle(Canvas canvas, Paint paint, int maxDistance) {
		float x = mCenterX;
		float y = mCenterY;
		
		float[] bipolar = LevelUtils.getDegree(mX, mY, 0, 0, mOrientation, false);
		if (bipolar != null) {
			float[] offset = new float[] {(float) Math.tan(Math.toRadians(bipolar[0])),
					(float) Math.tan(Math.toRadians(bipolar[1]))};
			limitOffset(offset);
			// Same placement as drawBubble, with a fixed 10-pixel half-width in place of a bitmap.
			float offsetX = offset[0] * (maxDistance - 10 - 3);
			float offsetY = offset[1] * (maxDistance - 10 - 3);

			x += offsetX;
			y -= offsetY;
			mDifference = (float) Math.sqrt(bipolar[0] * bipolar[0] + bipolar[1] * bipolar[1]);
		} else {
			mDifference = Float.NaN;
		}

		canvas.save();

		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		canvas.drawCircle(x, y, mRadius - 2, paint);
		
		canvas.restore();
	}
}

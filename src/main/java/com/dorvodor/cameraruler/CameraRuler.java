/*
 * A touch and keyboard driven on-screen measuring tape drawn over a camera image. It converts
 * between an object's real length and its distance from the camera, using the pixel span between
 * two draggable tape ends as a fraction of the view width. Touch, key and dialog input move the
 * ends or set one quantity; the other quantity is then recomputed, and both optional ZoomSlider
 * controls are resynced through a shared chain of update methods. Unit choice, lock state, tape
 * size and correction factor live in default SharedPreferences, which updateFromPreference reads
 * into fields. Drawing happens in onDraw from the same fields.
 */
package com.dorvodor.cameraruler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvodor.utils.AudioUtils;
import com.dorvodor.utils.LengthUtils;
import com.dorvodor.utils.ToastUtils;

import java.text.NumberFormat;

public class CameraRuler extends ImageView implements View.OnClickListener, View.OnKeyListener {
	
	/**
	 * Default shared preferences, read by updateFromPreference and rewritten whenever the lock,
	 * unit system, unit index or typed length changes.
	 */
	protected SharedPreferences mPreferences;
	
	// options:
	public boolean mLock = false;
	public boolean mTapeMovable = true;
	protected boolean mSound;
	protected boolean mMessageLength;
	protected boolean mCameraUnit = false;
	/**
	 * Holds one element as created by createValues; overriding createValues changes its size.
	 */
	public double[] mValues;
	
	public boolean mPhoneTiltingOnBottom;
	protected ImageButton mButton;
	protected ImageView mLockButton;
	public BubbleLevel mBubbleLevel;
	public AdvCameraRuler mCameraRuler;

	public double mCameraHeight;
	public double mCameraHeight2;
	public double mObjectLength2;
    
	/**
	 * Index into UNITS_US/UNITS_METRICS and RATIO_US/RATIO_METRICS, where 0 is the largest unit
	 * and 3 the smallest; the start value 3 with mCameraUnit false means millimetres.
	 */
	protected int mUnit = 3;
	protected String mUnitName = null;
	protected int mTextSize = 20;
	
	/**
	 * Tape body end (handle 0); null until the first onDraw places it, so touch hit tests and the
	 * update chain skip work until then.
	 */
	protected PointF mPoint1 = null;
	/**
	 * Tape head end (handle 1); moved by dragging or by D-pad keys, in view pixel coordinates.
	 */
	protected PointF mPoint2 = null;
	/**
	 * Half length of the dashed cross line drawn through each end, also the padding used by
	 * invalidateRect.
	 */
	protected float mRadius = getResources().getDimensionPixelSize(R.dimen.FontSize28);

	/**
	 * Object length in the current display unit, not millimetres; getObjectLength returns it as
	 * is.
	 */
	public double mObjectLength;
	
	/**
	 * Parsed "cameraAdjustment" preference; multiplies every length and divides every distance
	 * computation, and falls back to 1.0.
	 */
	private double mCameraAdjustment = 1.0;
	
	/**
	 * Half the height of the tape head bitmap; replaced by the real value when the bitmap is first
	 * loaded in drawHand.
	 */
	private int mTapeHeadCenter = getResources().getDimensionPixelSize(R.dimen.FontSize16);
	private int mTapeBodyCenter = getResources().getDimensionPixelSize(R.dimen.FontSize30);
	
	/**
	 * Either 1 (full size) or 2 (half size); divides tape width, bitmap scale and touch radii.
	 * Integer division applies, so a 45 pixel radius becomes 22 at size 2.
	 */
	private int mTapeSizeRatio = 1;
	
	/**
	 * String ids ordered largest to smallest; position i must match RATIO_US[i].
	 */
	private int[] UNITS_US = new int[] {
			R.string.unit_mile,
			R.string.unit_yard,
			R.string.unit_foot,
			R.string.unit_inch};

	private int[] UNITS_METRICS = new int[] {
			R.string.unit_km,
			R.string.unit_m,
			R.string.unit_cm,
			R.string.unit_mm};
    
    /**
     * Millimetres per unit for mile, yard, foot and inch, in the same order as UNITS_US.
     */
    private double[] RATIO_US = new double[] {1609344d, 914.4d, 304.8d, 25.4d};
    private double[] RATIO_METRICS = new double[] {1000000d, 1000d, 10d, 1d};
    /**
     * Points at RATIO_US or RATIO_METRICS, chosen by updateUnit to match mCameraUnit.
     */
    protected double[] mRatios = null;
    
  	/**
  	 * Side of the aiming square drawn by drawBox; 0 means not yet computed, and onDraw then sets
  	 * it to a fifth of the view width.
  	 */
  	public int mBoxWidth = 0;
  	
  	/**
  	 * Object distance in the current display unit, kept consistent with mObjectLength by
  	 * objectDistanceUpdated and objectLengthUpdated.
  	 */
  	public double mObjectDistance;
  	/**
  	 * Optional sliders; when set they hold a back reference to this ruler and handle ids 3
  	 * (distance) and 2 (length).
  	 */
  	private ZoomSlider mDistance;
  	private ZoomSlider mLength;
	
	protected float mAngle1 = 0;	
	protected float mAngle2 = 0;

	private boolean mFirstHandDragging = false;
	private float mFirstHandDiffX = 0;
	private float mFirstHandDiffY = 0;
	private boolean mSecondHandDragging = false;
	private float mSecondHandDiffX = 0;
	private float mSecondHandDiffY = 0;
	
	/**
	 * Focused control for keys and highlighting: -1 none, 0 body end, 1 head end, 2 length slider,
	 * 3 distance slider.
	 */
	public int mActiveHandle = -1;
	
    public CameraRuler(Context context) {
        super(context);
        initListeners();
        initPrefs(context);
        createValues();
    }

    public CameraRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
        initPrefs(context);
        createValues();
    }
    
    public CameraRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
        initPrefs(context);
        createValues();
    }
    
	/**
	 * Called from every constructor after the listeners and preferences are set up; overriding it
	 * can size mValues differently.
	 */
	protected void createValues() {
		mValues = new double[1];
	}
      
    /**
     * Touch events go to the inline listener, which feeds the gesture detector; its onDown starts
     * a drag through onMotionDown.
     */
    private void initListeners() {
        mGestureScanner = new GestureDetector(this.getContext(), new MyGestureDetector());
		mGestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While locked every touch is ignored and reported as not consumed.
				if (!mLock){
					// Drag flags are cleared on finger up before the detector sees the event, so
					// the next down starts fresh.
					if (event.getAction() == MotionEvent.ACTION_UP){
						onMotionUp();
					}
					// A down on a tape end is consumed here; a move the detector does not consume
					// is handled as a drag step.
					if (mGestureScanner.onTouchEvent(event)){
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						onMotionMove(event);
					}
				}
				return false;
			}};
		this.setOnClickListener(this);
		this.setOnTouchListener(mGestureListener);
	}

	/**
	 * Applies the offset saved at touch down so the grabbed end keeps its distance from the finger
	 * instead of jumping under it. It repaints the old and new handle areas and the tape between
	 * them, then recomputes the length while keeping the distance.
	 */
	private void onMotionMove(MotionEvent event){
		if (mFirstHandDragging){
			PointF old = mPoint1;
			mPoint1 = new PointF(event.getX() + mFirstHandDiffX, event.getY() + mFirstHandDiffY);
			invalidateHandle(old, 0);
			invalidateHandle(0);
			invalidateRect(old, mPoint1);
			positionUpdated();
		} else if (mSecondHandDragging){
			PointF old = mPoint2;
			mPoint2 = new PointF(event.getX() + mSecondHandDiffX, event.getY() + mSecondHandDiffY);
			invalidateHandle(old, 1);
			invalidateHandle(1);
			invalidateRect(old, mPoint2);
			positionUpdated();
		}
	}	
	
	/**
	 * Repaints the bounding box of two points grown by mRadius + 1 on each side, so the tape strip
	 * between the old and new end positions is redrawn.
	 */
	private void invalidateRect(PointF p1, PointF p2){
		this.invalidate((int) (Math.min(p1.x, p2.x) - mRadius - 1), (int) (Math.min(p1.y, p2.y) - mRadius - 1), 
				(int) (Math.max(p1.x, p2.x) + mRadius + 1), (int) (Math.max(p1.y, p2.y) + mRadius + 1));		
	}
	
	/**
	 * Only one end can be dragging at a time, so clearing the first true flag is enough.
	 */
	private void onMotionUp(){
		if (mFirstHandDragging){
			mFirstHandDragging = false;
		} else if (mSecondHandDragging){
			mSecondHandDragging = false;
		}
	}

	/**
	 * Euclidean distance in view pixels; the abs calls do not change the squares.
	 */
	protected double getDistanceInPixels(PointF p1, float x, float y) {
		return Math.sqrt(Math.pow(Math.abs(p1.x - x), 2) + Math.pow(Math.abs(p1.y - y), 2));
	}

	protected double getDistanceInPixels(PointF p1, PointF p2) {
		return Math.sqrt(Math.pow(Math.abs(p1.x - p2.x), 2) + Math.pow(Math.abs(p1.y - p2.y), 2));
	}

	/**
	 * Hit tests the two tape ends, then falls back to the text column around the lock button.
	 * Returning true tells the gesture detector the touch was consumed.
	 */
	protected boolean onMotionDown(MotionEvent e) {
		if (mTapeMovable && mPoint1 != null && mPoint2 != null){
			// The angle is built so that v always points from the head (mPoint2) toward the body
			// (mPoint1). With dx >= 0, atan gives the head direction minus nothing, and adding 180
			// degrees reverses it; with dx < 0, atan alone already gives the reversed direction.
			PointF pDiff = new PointF(mPoint2.x - mPoint1.x, mPoint2.y - mPoint1.y);
			float degree = (float) Math.toDegrees(Math.atan(pDiff.y / pDiff.x));
			if (pDiff.x >= 0){
				degree = 180 + degree;
			}
			double v = Math.toRadians(degree);
			// The body grab circle sits 45 px beyond mPoint1 on the side away from the head, and
			// the head circle sits 22 px from mPoint2 toward the body, matching where drawHand
			// places the two bitmaps.
			PointF newP1 = new PointF(mPoint1.x + 45 * ((float) Math.cos(v)) / mTapeSizeRatio, mPoint1.y + 45 * ((float) Math.sin(v)) / mTapeSizeRatio);
			PointF newP2 = new PointF(mPoint2.x + 22 * ((float) Math.cos(v)) / mTapeSizeRatio, mPoint2.y + 22 * ((float) Math.sin(v)) / mTapeSizeRatio);
			// The body is tested first, so a touch inside both circles grabs the body.
			if (getDistanceInPixels(newP1, e.getX(), e.getY()) < 45 / mTapeSizeRatio){
				mFirstHandDragging = true;
				// The stored offset is point minus touch, and onMotionMove adds it back to later
				// touch positions.
				mFirstHandDiffX = mPoint1.x - e.getX();
				mFirstHandDiffY = mPoint1.y - e.getY();
				setActiveHandle(0);
				return true;
			} else if (getDistanceInPixels(newP2, e.getX(), e.getY()) < 22 / mTapeSizeRatio){
				mSecondHandDragging = true;
				mSecondHandDiffX = mPoint2.x - e.getX();
				mSecondHandDiffY = mPoint2.y - e.getY();
				setActiveHandle(1);
				return true;
			} 
		}
		// No end was hit, so any drag and highlight from before is dropped.
		mFirstHandDragging = false;
		mSecondHandDragging = false;
		setActiveHandle(-1);
		
		// Within the lock button's horizontal span, a touch below the button edits the length and
		// a touch above it edits the distance.
		if (e.getX() > mLockButton.getLeft() && e.getX() < mLockButton.getRight()){
			if (e.getY() > mLockButton.getBottom()) {
				inputLength();
				return true;
			} else if (e.getY() < mLockButton.getTop()) {
				inputDistance();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Shows a numeric dialog. On OK, LengthUtils.getLengthInMM reads the text in millimetres, and
	 * dividing by mNewRatio stores it in the current unit; for example 1500 mm with metres
	 * selected (1000) gives 1.5. Blank input is ignored.
	 */
	protected void inputDistance() {  
		final EditText input = new EditText(this.getContext());
		input.setSingleLine(true); 
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(getResources().getString(R.string.inputDistance_hint));
		builder.setView(input); 
		builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int whichButton) { 
		    String distance = input.getText().toString();
		    // A blank or empty entry leaves the distance unchanged.
		    if (distance != null && distance.trim().length() != 0) {
		    	// After the distance is set, the slider is moved and the length is recomputed from
		    	// the fixed tape span.
		    	mObjectDistance = LengthUtils.getLengthInMM(distance) / mNewRatio;
				updateDistanceSlider();
				objectDistanceUpdated();
		    }
		  }
		}); 
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
			  } 
		}); 
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	/**
	 * Same flow as inputDistance, but for the length. The field is prefilled with the last
	 * accepted text, and the distance is then recomputed from the length.
	 */
	protected void inputLength() {  
		final EditText input = new EditText(this.getContext());
		input.setSingleLine(true); 
		// The typed length is stored as raw text under "cameraHeight", so the dialog reopens with
		// exactly what was typed.
		String cameraHeight = mPreferences.getString("cameraHeight", "");
		input.setText(cameraHeight);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(getResources().getString(getInputLengthTitleID()));
		int id = getInputLengthMessageID();
		// -1 means no message line; getInputLengthMessageID returns -1 unless overridden.
		if (id != -1) {
			builder.setMessage(getResources().getString(id));
		}
		builder.setView(input); 
		builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int whichButton) { 
		    String length = input.getText().toString();
		    if (length != null && length.trim().length() != 0) {
		    	mObjectLength = LengthUtils.getLengthInMM(length) / mNewRatio;
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("cameraHeight", length);
				editor.commit();

				updateLengthSlider();
				objectLengthUpdated();
		    }
		  }
		}); 
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
			  } 
		}); 
		AlertDialog alert = builder.create();
		alert.show();		
	}
	

	/**
	 * Hook for the dialog message; -1 suppresses it.
	 */
	protected int getInputLengthMessageID() {
		return -1;
	}

	protected int getInputLengthTitleID() {
		return R.string.inputLength_hint;
	}


	@Override
	public void onClick(View view) {
	}

    private void initPrefs(Context context){
    	mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
	/**
	 * Order matters: updateRulerPref sets units and mNewRatio before anything else reads them,
	 * then come lock state, correction factor and notification flags.
	 */
	public void updateFromPreference() {
		updateRulerPref();
		updateLock();
		updateDisplay();
		updateNotificationPref();
	}
	
	/**
	 * A missing, blank or unparsable "cameraAdjustment" value resets the factor to 1.0, which
	 * leaves computations unscaled.
	 */
	private void updateDisplay(){
		String cameraAdjustment = mPreferences.getString("cameraAdjustment", null);
		if (cameraAdjustment != null && cameraAdjustment.trim().length() != 0) {
			try {
				mCameraAdjustment = Double.parseDouble(cameraAdjustment);
			} catch (NumberFormatException e) {
				mCameraAdjustment = 1.0;
			}
		} else {
			mCameraAdjustment = 1.0;
		}
	}
	
	private void updateLock(){
		boolean lock = mPreferences.getBoolean("lock", false);
		setLock(lock);
	}
	
	/**
	 * Reads the unit system and index, then calls updateUnit with -1 so the stored values are only
	 * relabelled, not converted.
	 */
	private void updateRulerPref() {
		mCameraUnit = mPreferences.getBoolean("cameraUnit", mCameraUnit);
		mUnit = mPreferences.getInt("cameraUnitIndex", mUnit);		
		updateUnit(-1.0d);
		
		// "screenTapeSize" true selects full size (ratio 1) and false selects half size (ratio 2);
		// the default keeps the current size.
		boolean tapeSize = mPreferences.getBoolean("screenTapeSize", mTapeSizeRatio == 1);
		mTapeSizeRatio = tapeSize ? 1 : 2;
	}
	
	private void updateNotificationPref(){
		mSound = mPreferences.getBoolean("sound", false);
		mMessageLength = mPreferences.getBoolean("messageLength", true);
	}

	/**
	 * Applies the lock to the bubble level, the lock button icon, the button and both sliders,
	 * each only if attached, then persists it under "lock".
	 */
	public void setLock(boolean lock) {
		mLock = lock;
		if (mBubbleLevel != null) {
			mBubbleLevel.mLock = mLock;
		}
		if (mLockButton != null) {
			// While locked the button shows the unlock image, so the icon shows the action a tap
			// would perform.
			mLockButton.setImageDrawable(getResources().getDrawable(mLock ? R.drawable.btn_steel_unlock_r : R.drawable.btn_steel_lock_r));
		}
		if (mButton != null) {
			mButton.setEnabled(!mLock);
		}
    	if (mDistance != null) {
    		mDistance.setEnabled(!mLock);
    	}
    	if (mLength != null) {
    		mLength.setEnabled(!mLock);
    	}
    	
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("lock", mLock);
		editor.commit();
	}

	/**
	 * @param lockButton the lock button to set
	 */
	public void setLockButton(ImageView lockButton) {
		this.mLockButton = lockButton;
	}
	
	public void setButton(ImageButton button) {
		mButton = button;
	}

	/**
	 * Places missing ends and the box size on the first draw, when the view size is known. Then it
	 * draws the optional aiming box, the tape and the two value columns.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Default tape is vertical and 130 px long, 150 px left of the horizontal centre.
		if (mPoint1 == null) {
			mPoint1 = new PointF(getWidth() / 2 - 150, getHeight() / 2 - 50);
		}
		if (mPoint2 == null) {
			mPoint2 = new PointF(getWidth() / 2 - 150, getHeight() / 2 + 80);
		}
		if (mBoxWidth == 0) {
			mBoxWidth = getWidth() / 5;
		}

		canvas.save();
		int shadowColor = getResources().getColor(R.color.shadow);
		int highlightColor = getResources().getColor(R.color.highlight);
		Paint paint = new Paint();		         
		paint.setTypeface(Typeface.MONOSPACE);
		
		// The aiming box shows only while the camera preview runs and the "cameraLevel" preference
		// is off.
		boolean showLevel = mPreferences.getBoolean("cameraLevel", true);
		if (mPreviewRunning && !showLevel) {
			drawBox(canvas, paint, shadowColor, highlightColor);
		}
		
		drawTape(canvas, paint, true);
		
		drawValues(canvas, paint, shadowColor, highlightColor);
		
		canvas.restore();
	}

	/**
	 * Draws the tape strip in a frame centred on the midpoint and rotated along the tape. Each end
	 * is then drawn rotated about itself, head first, so the body bitmap is painted over the head.
	 */
	protected void drawTape(Canvas canvas, Paint paint, boolean drawLine) {
		paint.setAlpha(200);

		PointF pDiff = new PointF(mPoint2.x - mPoint1.x, mPoint2.y
				- mPoint1.y);
		// Same angle rule as onMotionDown: after rotation, the positive x axis points from the
		// head toward the body.
		float degree = (float) Math.toDegrees(Math.atan(pDiff.y / pDiff.x));
		if (pDiff.x >= 0) {
			degree = 180 + degree;
		}

		// drawConnection draws a strip centred on the origin, so the canvas is moved to the
		// midpoint first and moved back after.
		canvas.translate((mPoint1.x + mPoint2.x) / 2,
				(mPoint1.y + mPoint2.y) / 2);
		canvas.rotate(degree);
		drawConnection(canvas, paint, mPoint1, mPoint2);
		canvas.rotate(-degree);
		canvas.translate(- (mPoint1.x + mPoint2.x) / 2,
				- (mPoint1.y + mPoint2.y) / 2);

		canvas.rotate(degree, mPoint2.x, mPoint2.y);
		drawHand(canvas, paint, mPoint2, 1, drawLine);
		canvas.rotate(-degree, mPoint2.x, mPoint2.y);
		
		canvas.rotate(degree, mPoint1.x, mPoint1.y);
		drawHand(canvas, paint, mPoint1, 0, drawLine);
		canvas.rotate(-degree, mPoint1.x, mPoint1.y);

		paint.setAlpha(255);
	}

    /**
     * Draws four corner brackets of a square of side mBoxWidth centred in the view, each arm a
     * third of the side long.
     */
    private void drawBox(Canvas canvas, Paint paint, int shadowColor, int highlightColor) {
    	canvas.save();   	
        paint.setStrokeWidth(4); 
        // Bracket arm length; for example, a 480 px wide view gives mBoxWidth 96 and arms 32 px
        // long.
        int unit = mBoxWidth / 3;
        int x = getWidth() / 2 - mBoxWidth / 2;
        int y = getHeight() / 2 - mBoxWidth / 2;

        paint.setAlpha(196);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(highlightColor);
        // The 2 px overshoot on each horizontal arm covers the corner joint left by the 4 px
        // stroke.
        canvas.drawLine(x-2, y, x + unit, y, paint);
        canvas.drawLine(x, y + 2, x, y + unit, paint);
        canvas.drawLine(x + mBoxWidth + 2, y, x + mBoxWidth - unit, y, paint);
        canvas.drawLine(x + mBoxWidth, y + 2, x + mBoxWidth, y + unit, paint);
        canvas.drawLine(x-2, y + mBoxWidth, x + unit, y + mBoxWidth, paint);
        canvas.drawLine(x, y + mBoxWidth - 2, x, y + mBoxWidth - unit, paint);
        canvas.drawLine(x + mBoxWidth + 2, y + mBoxWidth, x + mBoxWidth - unit, y + mBoxWidth, paint);
        canvas.drawLine(x + mBoxWidth, y + mBoxWidth - 2, x + mBoxWidth, y + mBoxWidth - unit, paint);

        paint.setStrokeWidth(1);
        // Start and end are the same point, so this marks only the centre of the box.
        canvas.drawLine(x + mBoxWidth / 2, y + mBoxWidth / 2, x + mBoxWidth / 2, y + mBoxWidth / 2, paint);
        paint.setAlpha(255);
        canvas.restore();
	}    

	/**
	 * Moving an end keeps the distance fixed and recomputes the length.
	 */
	public void positionUpdated() {
		objectDistanceUpdated();
	}

	/**
	 * Maps the distance to the slider scale as acosh(distance) * 12 * 100, capped at 10000. For
	 * example, 10 gives progress 35 and slider value 3500.
	 */
	protected void updateDistanceSlider() {
		if (mDistance != null) {
			int progress = convertToProgress(mObjectDistance);
			mDistance.setValue(Math.min(10000, progress * 100), false);
		}
	}

	/**
	 * Inverse of updateDistanceSlider: slider 3500 gives cosh(35 / 12) ≈ 9.27. The integer
	 * progress step loses precision.
	 */
	protected void distanceSliderUpdated() {
		if (mDistance != null) {
			double distanceReading = mDistance.getValue()/100.0;
			mObjectDistance = convertToObjectDistance(distanceReading);
			objectDistanceUpdated();
		}
	}

	/**
	 * Recomputes the length from the current tape span and distance, pushes it to the length
	 * slider, then repaints the value column.
	 */
	protected void objectDistanceUpdated() {
		if (mPoint1 != null && mPoint2 != null) {
			double length = getDistanceInPixels(mPoint1, mPoint2);
			mObjectLength = getObjectLength(length, mObjectDistance);
			updateLengthSlider();
		}
		invalidateValues();
	}

	protected void updateLengthSlider() {
		if (mLength != null) {
			int progress = convertToProgress(mObjectLength);
			mLength.setValue(Math.min(10000, progress * 100), false);
		}
	}

	/**
	 * Slider value to length by the same cosh mapping, then the distance is recomputed through
	 * objectLengthUpdated.
	 */
	protected void lengthSliderUpdated() {
		if (mLength != null) {
			double lengthReading = mLength.getValue()/100.0;
			mObjectLength = convertToObjectLength(lengthReading);
			objectLengthUpdated();
		}
	}

	/**
	 * Mirror of objectDistanceUpdated: keeps the length fixed and derives the distance from the
	 * tape span.
	 */
	protected void objectLengthUpdated() {
		if (mPoint1 != null && mPoint2 != null) {
			double length = getDistanceInPixels(mPoint1, mPoint2);
			mObjectDistance = getObjectDistance(length, mObjectLength);
			updateDistanceSlider();
		}
		invalidateValues();
	}
	
	/**
	 * Draws two rotated columns beside the lock button: small labels first, then larger values 8
	 * px plus half a font height further right. The distance entry sits above the length entry.
	 */
	protected void drawValues(Canvas canvas, Paint paint, int shadowColor, int highlightColor) {
		canvas.save();
		// mTextSize is reset from the dimension resource on each call, so assigning it elsewhere
		// does not change the value font.
		mTextSize = getResources().getDimensionPixelSize(R.dimen.FontSize20);
		
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
		int h = getHeight();
		String lengthLabel = getResources().getString(getLengthStringID());
		String lengthValue = format.format(getObjectLength()) + " " + mUnitName;

		String distanceLabel = getResources().getString(getDistanceStringID());
		String distanceValue = format.format(getObjectDistance()) + " " + mUnitName;

		// Draw labels
		paint.setTextSize(mTextSize / 1.2f);
		paint.setTypeface(Typeface.SANS_SERIF);
		Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = - fm.ascent + fm.bottom;
		fontHeight /= 2;
		// fontHeight here is half of ascent plus bottom, so this is about half a line to the right
		// of the lock button's left edge, plus 20 px.
		float x = mLockButton.getLeft() + fontHeight + 20;
		// With a zero gap the distance is pinned to the top edge and the length to the bottom
		// edge. Otherwise the distance ends at h/2 - gap and the length starts at h/2 + gap,
		// leaving room for the lock button.
		float gap = getValueGap();
		// Text is rotated -90 degrees, so anchor type 0 runs upward from the anchor and type 2
		// ends at it, running downward on screen.
		if (gap == 0) {
			drawText(canvas, paint, x, 2, 2, -90, fontHeight, distanceLabel, shadowColor, highlightColor);
			drawText(canvas, paint, x, this.getHeight()-2, 0, -90, fontHeight, lengthLabel, shadowColor, highlightColor);
		} else {
			drawText(canvas, paint, x, h / 2 - gap, 0, -90, fontHeight, distanceLabel, shadowColor, highlightColor);
			drawText(canvas, paint, x, h / 2 + gap, 2, -90, fontHeight, lengthLabel, shadowColor, highlightColor);
		}

		// Draw values
		paint.setTextSize(mTextSize * 1.2f);
		paint.setTypeface(Typeface.MONOSPACE);
		fm = paint.getFontMetrics();
        fontHeight = - fm.ascent + fm.bottom;
		fontHeight /= 2;
		// Values sit in a second column to the right of the labels.
		x += 8 + fontHeight;
		if (gap == 0) {
			drawText(canvas, paint, x, 5, 2, -90, fontHeight, distanceValue, shadowColor, highlightColor);
			drawText(canvas, paint, x, this.getHeight()-2, 0, -90, fontHeight, lengthValue, shadowColor, highlightColor);
		} else {
			drawText(canvas, paint, x, h / 2 - gap, 0, -90, fontHeight, distanceValue, shadowColor, highlightColor);
			drawText(canvas, paint, x, h / 2 + gap, 2, -90, fontHeight, lengthValue, shadowColor, highlightColor);
		}
		
		canvas.restore();
	}

	/**
	 * Gap from the centre line to each value block, 70 percent of the lock button height; a zero
	 * height selects edge anchoring in drawValues.
	 */
	protected int getValueGap(){
		return (int)(mLockButton.getHeight() * 0.7F);
	}

	/**
	 * Draws the hint string vertically centred at the right edge of mButton, wrapped to the view
	 * height minus 20 px, with no shadow.
	 */
	protected void drawHint(Canvas canvas, Paint paint, int hintID) {
		int y = this.getHeight() / 2;
		int color1 = getResources().getColor(R.color.hand);
		drawMultiline(canvas, paint, mButton.getRight(), y, 1, -90, this.getHeight() - 20, getResources().getString(hintID), -1, color1);
	}

	protected int getDistanceStringID() {
		return R.string.distance; 
	}

	protected int getLengthStringID() {
		return R.string.length; 
	}

	/**
	 * Length = distance × (pixel span / view width) × both correction factors. For example, a 240
	 * px span in a 480 px view at distance 2 gives 1 when both factors are 1.
	 */
	private double getObjectLength(double objectSizeInPixels, double distance){
		double screenSize = this.getWidth();
		double ratio = objectSizeInPixels / screenSize;
		return distance * ratio * mCameraAdjustment * mAdjustmentForDroid;
	}

	/**
	 * Inverse of getObjectLength: length 1 with span ratio 0.5 gives distance 2. A zero span makes
	 * the divisor 0, and double division then gives Infinity or NaN.
	 */
	private double getObjectDistance(double objectSizeInPixels, double length){
		double screenSize = this.getWidth();
		double ratio = objectSizeInPixels / screenSize;
		return length / (mCameraAdjustment * ratio * mAdjustmentForDroid);
	}

	/**
	 * Slider progress (already divided by 100) to a value, via cosh(progress / 12); progress 0
	 * gives 1.
	 */
	private double convertToObjectDistance(double progress) {
		return Math.cosh(progress / 12.0);
	}

	private double convertToObjectLength(double progress) {
		return Math.cosh(progress / 12.0);
	}

	/**
	 * Inverse of the cosh mapping: acosh(x) * 12, truncated. Zero maps to 0, and values between 0
	 * and 1 give NaN inside the square root, which the int cast turns into 0.
	 */
	private int convertToProgress(double x) {
		double ln = (x != 0) ? Math.log(Math.sqrt(Math.pow(x, 2) - 1) + x) : 0;
		return (int) (ln * 12);
	}

	/**
	 * Loaded lazily on first draw and kept for the life of the view.
	 */
	private Bitmap mBitmapTapeHead;
	private Bitmap mBitmapTapeBody;

	/**
	 * Draws one end in the frame already rotated along the tape: a dashed cross line perpendicular
	 * to the tape, then the head or body bitmap. i selects the end and mActiveHandle the colour.
	 */
	private void drawHand(Canvas canvas, Paint paint, PointF p, int i, boolean drawLine) {
		canvas.save();
		paint.setAntiAlias(true);
		if (drawLine) {
			PathEffect oldPathEffect = paint.getPathEffect();

			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
	
			paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 4));
			paint.setColor(getResources().getColor(i == mActiveHandle ? R.color.secondHand : R.color.cameraHand));
			// The dashed line runs mRadius above and below the end point, across the tape. It uses
			// the highlight colour when this end is the active handle.
			canvas.drawLine(p.x, p.y, p.x, p.y - mRadius, paint);
			
			paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 4));
			canvas.drawLine(p.x, p.y, p.x, p.y + mRadius, paint);
			
			paint.setPathEffect(oldPathEffect);
		}
		
		if (i == 1) {
			// The centre field is set on first load, so the bitmap is vertically centred on the
			// tape line.
			if (mBitmapTapeHead == null) {
				mBitmapTapeHead = ((BitmapDrawable)getResources().getDrawable(R.drawable.tape_head)).getBitmap();
				mTapeHeadCenter = mBitmapTapeHead.getHeight() / 2;
			}
			if (mTapeSizeRatio != 1) {
				// At half size the bitmap is scaled about its drawing origin; the save/restore
				// pair undoes every transform made in this call.
				canvas.scale(1f / mTapeSizeRatio, 1f / mTapeSizeRatio, p.x, p.y - mTapeHeadCenter / mTapeSizeRatio);
			}
			canvas.drawBitmap(mBitmapTapeHead, p.x, p.y - mTapeHeadCenter / mTapeSizeRatio, paint);
			if (mTapeSizeRatio != 1) {
				canvas.scale(mTapeSizeRatio, mTapeSizeRatio, -p.x, -p.y + mTapeHeadCenter / mTapeSizeRatio);
			}
		} else if (i == 0) {
			if (mBitmapTapeBody == null) {
				mBitmapTapeBody = ((BitmapDrawable)getResources().getDrawable(R.drawable.tape_body)).getBitmap();
				mTapeBodyCenter = mBitmapTapeBody.getHeight() / 2;
			}
			if (mTapeSizeRatio != 1) {
				canvas.scale(1f / mTapeSizeRatio, 1f / mTapeSizeRatio, p.x, p.y - mTapeBodyCenter / mTapeSizeRatio);
			}
			canvas.drawBitmap(mBitmapTapeBody, p.x, p.y - mTapeBodyCenter / mTapeSizeRatio, paint);
			if (mTapeSizeRatio != 1) {
				canvas.scale(mTapeSizeRatio, mTapeSizeRatio, -p.x, -p.y + mTapeBodyCenter / mTapeSizeRatio);
			}
		}
		
		canvas.restore();
	}

	/**
	 * Fills a rectangle of the tape's pixel length and 32 / mTapeSizeRatio px width, centred on
	 * the canvas origin that drawTape placed at the midpoint.
	 */
	private void drawConnection(Canvas canvas, Paint paint, PointF p1, PointF p2) {
		canvas.save();
		paint.setAntiAlias(true);

		int width = 32 / mTapeSizeRatio;
		Shader old = paint.getShader();
		// The gradient period equals the strip width but starts at y = 0 while the strip spans
		// -width/2 to width/2. With REPEAT tiling the centre line gets tapeMiddle and both edges
		// get tape.
		paint.setShader(new LinearGradient(0, 0, 0, width, 
				new int[] { getResources().getColor(R.color.tapeMiddle), getResources().getColor(R.color.tape), getResources().getColor(R.color.tapeMiddle) }, 
				new float[] { 0, 0.5f, 1 }, Shader.TileMode.REPEAT));
		paint.setStyle(Paint.Style.FILL);
		float distance = (float) getDistanceInPixels(p1, p2);
		canvas.drawRect(-distance / 2, - width / 2, distance / 2, width / 2, paint);
		paint.setShader(old);

		canvas.restore();
	}	
	
	/**
	 * Like drawText but wraps text with a centred StaticLayout of the given width. The shadow and
	 * highlight passes are drawn at the same spot.
	 */
	protected void drawMultiline(Canvas canvas, Paint paint, float anchorX, float anchorY, int anchorXType, float rotate, float width, 
			String value, int shadowColor, int highlightColor) {
		canvas.save();

		// Create the text layout
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Typeface.SANS_SERIF);
		mTextSize = getResources().getDimensionPixelSize(R.dimen.FontSize20);
		textPaint.setTextSize(mTextSize);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);

		canvas.rotate(rotate, anchorX, anchorY);

		// Layout width sets the wrap width, so textWidth below equals the full width passed in,
		// not the longest line.
		StaticLayout layout = new StaticLayout(value, textPaint, (int)width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

		// Draw the text box
		float textWidth = layout.getWidth();
		// Anchor types: 0 starts at the anchor, 1 centres on it, any other value ends at it.
		if (anchorXType == 1) {
			textWidth = textWidth / 2;
		} else if (anchorXType == 0){
			textWidth = 0;
		}
		float x = anchorX - textWidth;
		float y = anchorY;
		
		canvas.translate(x, y);
		// -1 as a colour skips that pass.
		if (shadowColor != -1) {
			textPaint.setColor(shadowColor);
			layout.draw(canvas);
		}
		if (highlightColor != -1) {
			textPaint.setColor(highlightColor);
			layout.draw(canvas);
		}
		
		canvas.rotate(-rotate, -anchorX, -anchorY);
		
		canvas.restore();
	}
	
	/**
	 * Draws one line of text rotated about the anchor, with an optional 1 px offset shadow under
	 * the highlight. anchorXType works as in drawMultiline.
	 */
	protected void drawText(Canvas canvas, Paint paint, float anchorX, float anchorY, int anchorXType, float rotate, float fontHeight, 
			String value, int shadowColor, int highlightColor) {
		canvas.save();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		canvas.rotate(rotate, anchorX, anchorY);

		float textWidth = paint.measureText(value);
		if (anchorXType == 1) {
			textWidth = textWidth / 2;
		} else if (anchorXType == 0){
			textWidth = 0;
		}
		float x = anchorX - textWidth;
		// Callers pass half the font height, so this shifts the baseline a quarter line below the
		// anchor.
		float y = anchorY + fontHeight / 2;
		
		if (shadowColor != -1) {
			paint.setColor(shadowColor);
			canvas.drawText(value, x + 1, y + 1, paint);
		}
		if (highlightColor != -1) {
			paint.setColor(highlightColor);
			canvas.drawText(value, x, y, paint);
		}
		
		canvas.rotate(-rotate, -anchorX, -anchorY);
		
		// Anti-aliasing is switched off again because drawValues reuses the same Paint for later
		// calls.
		paint.setAntiAlias(false);
		canvas.restore();
	}
	
	/**
	 * Flips between US and metric, keeping the same index position. For example, metres (index 1,
	 * 1000) becomes yards (914.4), so 2 m converts to about 2.187 yd.
	 */
	public void toggleMetricsUS(boolean alert, boolean update) {
		mCameraUnit = !mCameraUnit;
		if (update) {
			// mRatios still points at the old system's table here, so the old ratio is captured
			// before updateUnit replaces it.
			updateUnit(mRatios[mUnit]);
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("cameraUnit", mCameraUnit);
		editor.commit();

		// The confirmation toast is shown with sound suppressed.
		if (alert) {
			showAlert(getResources().getString(R.string.unitUpdated,
					getResources().getString(R.string.cameraRuler), getResources()
					.getString(mCameraUnit ? R.string.camera_us_summary
					: R.string.camera_metric_summary)),
					false);
		}
		this.invalidate();
	}

	/**
	 * Steps toward larger units: mm, cm, m, km, then wrapping into the other system at its
	 * smallest unit (inch, foot, yard, mile, then back to mm).
	 */
	public void toggleLengthUnit(){
		double oldRatio = mRatios[mUnit];
		// A negative index is handled by updateUnit, which switches systems.
		mUnit--;
		updateUnit(oldRatio);
		this.invalidate();
	}
	
	/**
	 * Normalises mUnit into range, switching systems when it runs off either end. It then sets the
	 * unit label and mNewRatio, persists the index and, for a positive oldRatio, converts both
	 * stored values.
	 */
	private void updateUnit(double oldRatio) {		
		int[] units = mCameraUnit ? UNITS_US : UNITS_METRICS;
		mRatios = mCameraUnit ? RATIO_US : RATIO_METRICS;
		// Past the smallest unit, wrap to the other system's largest.
		if (mUnit >= units.length) {
			// Called with update false, so it flips and persists mCameraUnit without calling
			// updateUnit again, avoiding recursion.
			toggleMetricsUS(false, false);
			// Member function has been invoked to adjust mCameraUnit		
			units = mCameraUnit ? UNITS_US : UNITS_METRICS; 
			mUnit = 0;
			mRatios = mCameraUnit ? RATIO_US : RATIO_METRICS;
		} else if (mUnit < 0) {
			toggleMetricsUS(false, false);
			// Member function has been invoked to adjust mCameraUnit					
			units = mCameraUnit ? UNITS_US : UNITS_METRICS;
			mUnit = units.length - 1;
			mRatios = mCameraUnit ? RATIO_US : RATIO_METRICS;
		}
		mUnitName = getResources().getString(units[mUnit]);

		mNewRatio = mRatios[mUnit];

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("cameraUnitIndex", mUnit);
		editor.commit();
		
		// Convert unit
		if (oldRatio > 0) {
			// Values are rescaled by old mm-per-unit over new. For example, 1 km into inches is 1
			// × 1000000 / 25.4 ≈ 39370. Then both sliders are refreshed and each quantity is
			// recomputed from the other.
			mObjectDistance = mObjectDistance * oldRatio / mNewRatio;
			mObjectLength = mObjectLength * oldRatio / mNewRatio;
			updateDistanceSlider();
			objectDistanceUpdated();
			updateLengthSlider();
			objectLengthUpdated();
		}
	}
	
	protected void clearLock() { }

	public void showAlert(String message) {
		showAlert(message, true);
	}

	/**
	 * Toast duration follows the "messageLength" preference; sound plays only when both noise and
	 * the "sound" preference are on.
	 */
	public void showAlert(String message, boolean noise) {
		ToastUtils.showAlert(this.getContext(), message,
				mMessageLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

		if (noise && mSound) {
			AudioUtils.playNotification(R.raw.cha_ching);
		}
	}

	/**
	 * Repaints the area of one handle id: the body end uses a 90 px radius because its bitmap is
	 * larger, the head end 44 px, and ids 2 and 3 delegate to the matching slider. -1 does
	 * nothing.
	 */
	public void invalidateHandle(int i) {
		if (i == 0){
			invalidatePoint(mPoint1, 90);
		} else if (i == 1){
			invalidatePoint(mPoint2, 44);
		} else if (i == 2 && mLength != null) {
			mLength.invalidateHandle();
		} else if (i == 3 && mDistance != null) {
			mDistance.invalidateHandle();
		}
	}

	/**
	 * Same radii as invalidateHandle(int), but for a given old position, so the spot an end left
	 * is also cleared.
	 */
	public void invalidateHandle(PointF p, int i) {
		if (i == 0){
			invalidatePoint(p, 90);
		} else if (i == 1){
			invalidatePoint(p, 44);
		}
	}

	/**
	 * Square dirty region of side 2 × (radius + 1) centred on the point.
	 */
	private void invalidatePoint(PointF p, float radius) {
		this.invalidate((int) (p.x - radius - 1), (int) (p.y - radius - 1), 
				(int) (p.x + radius + 1), (int) (p.y + radius + 1));
	}

	/**
	 * Only onDown does work; long press does nothing and double tap keeps the default.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	   	@Override
	    public boolean onDown(MotionEvent e) {
	    	// The return value decides whether the gesture detector reports the touch as consumed.
	    	return onMotionDown(e);
	    }
	   	
    	@Override
       public void onLongPress(MotionEvent e) {
        }
    		    	
    	@Override
    	public boolean onDoubleTap(MotionEvent e){    		
    		return super.onDoubleTap(e);
    	}
    }

	private GestureDetector mGestureScanner;
	View.OnTouchListener mGestureListener;

	public boolean mPreviewRunning = false;
	
	/**
	 * Extra multiplier alongside mCameraAdjustment in both length and distance formulas; it stays
	 * at 1.0 in the code shown.
	 */
	private double mAdjustmentForDroid = 1.0d;
	/**
	 * Millimetres per current display unit, set by updateUnit. Dialog input and unit conversion
	 * divide by it.
	 */
	public double mNewRatio;
		
	/**
	 * Key navigation: Space or Enter cycles the focused control, and the D-pad moves the focused
	 * tape end by 1 px or adjusts the focused slider value.
	 */
	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
		// A locked ruler lets keys pass through to other handlers.
		if (mLock) {
			return false;
		}
		
		// Repeats arrive as ACTION_DOWN or ACTION_MULTIPLE, so held keys keep moving; key-up is
		// ignored.
		if (keyEvent.getAction() != KeyEvent.ACTION_DOWN && keyEvent.getAction() != KeyEvent.ACTION_MULTIPLE){
			return false;
		}
		
		boolean handled = false;
		PointF p = null;
			
		// Cycle: -1 becomes 0, and 3 wraps to 0 through the modulo. adjustActiveHandle then skips
		// unavailable controls.
		if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {
			int old = mActiveHandle;
			mActiveHandle++;
			mActiveHandle = mActiveHandle % 4;
			mActiveHandle = adjustActiveHandle();
			invalidateHandle(old);
			invalidateHandle(mActiveHandle);
			return true;
		}
		
		// The first arrow key with nothing focused picks a default control.
		if (mActiveHandle == -1) {
			mActiveHandle = adjustActiveHandle();
		}
		
		switch (mActiveHandle) {
		case 0: 
			p = this.mPoint1;
			break;
		case 1:
			p = this.mPoint2;
			break;
		default:
			break;
		}

		// p aliases mPoint1 or mPoint2, so the arrow keys edit the end in place; each coordinate
		// is clamped to the view bounds.
		if (p != null) {
			// A copy of the old position, used for the repaint region.
			PointF old = new PointF(p.x, p.y);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				p.y -= 1;
				if (p.y < 0) {
					p.y = 0;
				}
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				p.y += 1;
				if (p.y > this.getHeight()) {
					p.y = this.getHeight();
				}
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				p.x -= 1;
				if (p.x < 0) {
					p.x = 0;
				}
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				p.x += 1;
				if (p.x > this.getWidth()) {
					p.x = this.getWidth();
				}
				handled = true;
				break;
			default:
				break;
			}
			// A moved end keeps the distance and recomputes the length, then repaints the tape,
			// both ends and the values.
			if (handled) {
				positionUpdated();
				invalidateRect(old, p);
				invalidateHandle(0);
				invalidateHandle(1);
				invalidateValues();
			}
			return handled;
		}  else {
			ZoomSlider zs = null;
			switch (mActiveHandle) {
			case 2:
				zs = mLength;
				break;
			case 3:
				zs = mDistance;
				break;
			default:
				break;
			}
			
			// Slider keys: up/left lower the value by 0.01/0.1 with a floor of 0, and down/right
			// raise it with no upper bound.
			if (zs != null) {
				double value = mActiveHandle == 2 ? mObjectLength : mObjectDistance;
				switch (keyCode){
				case KeyEvent.KEYCODE_DPAD_UP:
					value -= 0.01;
					if (value < 0) {
						value = 0;
					}
					handled = true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					value += 0.01;
					handled = true;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					value -= 0.1;
					if (value < 0) {
						value = 0;
					}
					handled = true;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					value += 0.1;
					handled = true;
					break;
				default:
					break;
				}
				if (handled) {
					// The slider is set directly here, then set again by the update method below;
					// the other quantity is then recomputed.
					zs.setValue(Math.min(10000, convertToProgress(value) * 100), false);
					if (mActiveHandle == 2) {
						mObjectLength = value;
						updateLengthSlider();
						objectLengthUpdated();
					} else {
						mObjectDistance = value;
						updateDistanceSlider();
						objectDistanceUpdated();
					}
					invalidateValues();
				}
				return handled;
			}
		}
		
		return false;
	}

	/**
	 * Resolves a handle id to one that exists. -1 becomes 0, tape ends become 2 when the tape is
	 * not movable, and a missing or hidden slider redirects to the other slider. If both sliders
	 * are missing, 3 goes to 2 and then back to 3.
	 */
	private int adjustActiveHandle() {
		if (mActiveHandle == -1) {
			mActiveHandle = 0;
		}
		
		if (!mTapeMovable && (mActiveHandle == 0 || mActiveHandle == 1)) {
			mActiveHandle = 2;
		} 
		
		if ((mDistance == null || mDistance.getVisibility() != VISIBLE) && mActiveHandle == 3) {
			mActiveHandle = 2;
		} 

		if ((mLength == null || mLength.getVisibility() != VISIBLE) && mActiveHandle == 2) {
			mActiveHandle = 3;
		} 

		return mActiveHandle;
	}
	
	/**
	 * Repaints the band from the right edge of mButton to the view centre, where drawHint places
	 * its text.
	 */
	protected void invalidateHints(){
		this.invalidate(mButton.getRight(), 0, getWidth() / 2, getHeight());
	}

	/**
	 * Repaints the full-height column 50 px either side of the lock button, where drawValues
	 * writes.
	 */
	protected void invalidateValues() {
		this.invalidate(mLockButton.getLeft() - 50, 0, mLockButton.getRight() + 50, getHeight());
	}

	/**
	 * Links the slider back to this ruler and gives it handle id 3, the id onKey and
	 * invalidateHandle use for distance.
	 */
	public void setDistanceSlider(ZoomSlider distance) {
		mDistance = distance;
		if (mDistance != null) {
			mDistance.mRuler = this;
			mDistance.mHandle = 3;
		}
	}

	/**
	 * Links the length slider and gives it handle id 2.
	 */
	public void setLengthSlider(ZoomSlider length) {
		mLength = length;
		if (mLength != null) {
			mLength.mRuler = this;
			mLength.mHandle = 2;
		}
	}

	/**
	 * Repaints both the old and the new handle only when the focus actually changes.
	 */
	public void setActiveHandle(int h) {
		if (mActiveHandle != h) {
			int old = mActiveHandle;
			mActiveHandle = h;
			invalidateHandle(old);
			invalidateHandle(mActiveHandle);
		}
	}

	/**
	 * d is taken in millimetres and converted to the current unit. For example, 2500 with
	 * centimetres selected (10) stores 250.
	 */
	public void setObjectDistance(double d) {
		mObjectDistance = d / mRatios[mUnit];
		updateDistanceSlider();
		objectDistanceUpdated();
	}

	public void setObjectLength(double l) {
		mObjectLength = l / mRatios[mUnit];
		updateLengthSlider();
		objectLengthUpdated();
	}

	/**
	 * Returned in the current display unit, the same value drawValues formats.
	 */
	public double getObjectLength() {
		return mObjectLength;
	}

	public double getObjectDistance() {
		return mObjectDistance;
	}

}

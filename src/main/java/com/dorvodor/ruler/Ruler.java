/*
 * Draws two vertical rulers, one down each side of the view, in inches or centimetres, plus up to
 * two horizontal measuring hands, the lengths they mark, and, in diameter mode, a circle spanning
 * both hands. Touches go through mGestureListener to a GestureDetector. onDown decides whether a
 * touch picks a hand or starts dragging one ruler's offset, onMotionMove applies the movement, and
 * onMotionUp commits the drag. Settings come from the default SharedPreferences through
 * updateFromPreference, and the toggle methods write their changes back. mPPI must be non-zero
 * before anything but the background is drawn. setButton and setLockButton must be called before
 * updateFromPreference, drawing or setCameraMode, because those use the buttons without checking
 * for null.
 */
package com.dorvodor.ruler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvodor.utils.AudioUtils;
import com.dorvodor.utils.FormatUtils;
import com.dorvodor.utils.LengthUtils;
import com.dorvodor.utils.ToastUtils;

import java.text.NumberFormat;

public class Ruler extends ImageView implements View.OnClickListener, View.OnKeyListener {
    /**
     * Swipe limits, in pixels and pixels per second, checked by onFling.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Values that mLineStyle is compared against; they select how drawLine and the
     * four-argument-less drawText shade lines and text.
     */
    public static final int LINE_STYLE_ETCHED = 0;
    public static final int LINE_STYLE_RAISED = 1;
    public static final int LINE_STYLE_PLAIN = 2;
    /**
     * Pixels per inch, shared by every instance; onDraw returns before drawing any scale while it
     * is 0.
     */
    public static double mPPI = 0;
    public static int mHoriRes = 0;
    public static int mVertRes = 0;

    /**
     * When true, the touch listener ignores every event and onKey uses no key.
     */
    public boolean mLock = false;
    private int mLineStyle;
    private int mTextSize;
    private boolean mLeftUnit;
    private boolean mRightUnit;
    /**
     * Centimetre tiers, from coarsest to finest; mRatio is the number of ticks per centimetre, so
     * the tiers mark whole, half and tenth centimetres.
     */
    private final Scale SCALE_CM[] = new Scale[3];
    /**
     * Indexes into SCALE_CM of the tiers to draw, coarsest first; position i in this array sets
     * that tier's tick length in drawRuler.
     */
    private int[] mCmScaleSelector = { 0, 1, 2 };
    /**
     * Inch tiers at 1, 2, 4, 8, 16 and 32 ticks per inch, coarsest first.
     */
    private final Scale SCALE_INCH[] = new Scale[6];
    private int[] mInchScaleSelector = { 0, 1, 2, 3, 4, 5 };
    private boolean mMessageLength;
    private boolean mSound;
    /**
     * Where lengths count from: 0 the phone's top edge, 1 the screen's top edge, 2 the screen's
     * bottom edge, 3 the phone's bottom edge, as both drawRuler and getLength read it.
     */
    private int mOrigin;
    /**
     * Distances in millimetres from the screen edges to the phone edges, clamped to zero or more;
     * they shift the origins 0 and 3.
     */
    private double mEdgeTop;
    private double mEdgeBottom;
    /**
     * "0" selects the steel look and "1" the copper look; updateBackgroundPref turns stored "2" or
     * "3" into "1".
     */
    private String mBackground;
    /**
     * Hand y positions in view pixels; onDraw pulls them back inside 0 to height before drawing.
     */
    public float mPosition=120;
    public float mSecondPosition=160;
    /**
     * Number of hands shown, from 0 to 2; mDiameter can only stay true when this is 2.
     */
    private int mHands=1;
    private boolean mDiameter=false;
    private int mActiveHandle = 0; // 0 or 1, or -1 (none selected)
    /**
     * Alpha for the hand bitmap and the two buttons: 175 in camera mode, 255 otherwise.
     */
    private int mAlpha = 255;
    /**
     * In camera mode no background image is set and flings do not swap the background.
     */
    private boolean mCameraMode = false;

    private GestureDetector mGestureScanner;
    /**
     * Drag state for the ruler offsets. The offset during a drag is the previous offset plus the
     * finger's travel since mDownY, and onMotionUp stores it back as the previous offset.
     */
    private boolean mLeftDragging = false;
    private boolean mRightDragging = false;
    private float mDownY = 0;
    private float mOffsetLeftY = 0;
    private float mPreviousOffsetLeftY = 0;
    private float mOffsetRightY = 0;
    private float mPreviousOffsetRightY = 0;

    private SharedPreferences mPreferences;

    private ImageButton mButton;
    private ImageView mLogo;
    private ImageView mLockButton;

    /**
     * Loaded by backgroundUpdated to match the background. Its height sets the touch range in
     * onDown and the band that invalidateHandle repaints, so it must be loaded before the first
     * touch.
     */
    public BitmapDrawable mHandBitmap;

    /**
     * All three constructors run the same setup. None of them reads the settings, so
     * updateFromPreference has to be called afterwards.
     */
    public Ruler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScales();
        initListeners();
        initPrefs(context);
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScales();
        initListeners();
        initPrefs(context);
    }

    public Ruler(Context context) {
        super(context);
        initScales();
        initListeners();
        initPrefs(context);
    }

    View.OnTouchListener mGestureListener;

    /**
     * The GestureDetector receives every touch first, and its listener chooses what a touch grabs.
     * Plain moves are then handled here, because MyGestureDetector does not override onScroll.
     */
    private void initListeners() {
        mGestureScanner = new GestureDetector(new MyGestureDetector());
        mGestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!mLock) {
                    // The drag is committed before the detector sees ACTION_UP, so it is stored
                    // even when the detector reports the event handled, for example on a double
                    // tap.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        onMotionUp();
                    // onDown returns true when the touch lands on a hand or in a ruler strip, so
                    // such an ACTION_DOWN ends here.
                    if (mGestureScanner.onTouchEvent(event)) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        onMotionMove(event);
                    }
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        };
        setOnClickListener(this);
        setOnTouchListener(mGestureListener);
    }

    /**
     * Moves either the dragged ruler or the active hand to the finger. With origins 0 and 1 the
     * offset is kept at zero or below, and with origins 2 and 3 at zero or above. For example,
     * with origin 1, a previous offset of -30, a press at y 400 and the finger now at 350, the
     * offset becomes -80. Moving the finger to 450 instead gives 20, which is clamped to 0.
     */
    private void onMotionMove(MotionEvent event) {
        if (mLeftDragging) {
            mOffsetLeftY = mPreviousOffsetLeftY + event.getY() - mDownY;
            if (mOrigin == 0 || mOrigin == 1) {
                if (mOffsetLeftY > 0) {
                    mOffsetLeftY = 0;
                }
            } else {
                if (mOffsetLeftY < 0) {
                    mOffsetLeftY = 0;
                }
            }
        } else if (mRightDragging) {
            mOffsetRightY = mPreviousOffsetRightY + event.getY() - mDownY;
            if (mOrigin == 0 || mOrigin == 1) {
                if (mOffsetRightY > 0) {
                    mOffsetRightY = 0;
                }
            } else {
                if (mOffsetRightY < 0) {
                    mOffsetRightY = 0;
                }
            }
        } else {
            // A hand moves only when one is active; with mActiveHandle at -1 nothing changes here.
            if (mActiveHandle == 0) {
                mPosition = event.getY();
            }
            else if (mActiveHandle == 1) {
                mSecondPosition = event.getY();
            }
        }
        invalidate();
    }

    /**
     * Storing the final offset lets the next drag on the same ruler continue from where this one
     * stopped.
     */
    private void onMotionUp() {
        if (mLeftDragging) {
            mLeftDragging = false;
            mPreviousOffsetLeftY = mOffsetLeftY;
        } else if (mRightDragging) {
            mRightDragging = false;
            mPreviousOffsetRightY = mOffsetRightY;
        }
        mDownY = 0;
    }

    /**
     * Hit-testing for touches. The outer quarters of the width are the ruler strips, as set by
     * getLeftRulerWidth and getRightRulerWidth.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int left = getLeftRulerWidth();
            int right = getRightRulerWidth();
            if (e.getX() < left) {
                resetRuler(true);
            } else if (e.getX() > getWidth() - right) {
                resetRuler(false);
            }
            else {
                toggleHands();
            }
            return super.onDoubleTap(e);
        }
        @Override
        public boolean onDown(MotionEvent e) {
            int left = getLeftRulerWidth();
            int right = getRightRulerWidth();
            boolean result = true;
            // The first hand can be picked only while at least one hand is shown or diameter mode
            // is on.
            if (((mHands>=1) || (mDiameter)) && (Math.abs(mPosition-e.getY())<mHandBitmap.getBitmap().getHeight() * 1.5)) {
                if (mActiveHandle != 0) {
                    if (mActiveHandle != -1)
                        invalidateHandle(mActiveHandle);
                    mActiveHandle = 0;
                    invalidateHandle(mActiveHandle);
                }
            }
            else if (((mHands>=2) || (mDiameter)) && (Math.abs(mSecondPosition-e.getY())<mHandBitmap.getBitmap().getHeight() * 1.5)) {
                if (mActiveHandle != 1) {
                    if (mActiveHandle != -1)
                        invalidateHandle(mActiveHandle);
                    mActiveHandle = 1;
                    invalidateHandle(mActiveHandle);
                }
            }
            else if (e.getX() < left) {
                mLeftDragging = true;
                mOffsetLeftY = mPreviousOffsetLeftY;
                mDownY = e.getY();
            } else if (e.getX() > getWidth() - right) {
                mRightDragging = true;
                mOffsetRightY = mPreviousOffsetRightY;
                mDownY = e.getY();
            } else {
                // A touch in the middle with no hand nearby clears the active hand and returns
                // false, so the touch listener does not consume it.
                mActiveHandle = -1;
                mLeftDragging = false;
                mRightDragging = false;
                result = false;
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * A horizontal fling either way of over 60 px at over 200 px/s, drifting at most 250 px
         * up or down, swaps the background, except in camera mode. The fling is always reported
         * as not handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                if (!mCameraMode && Math.abs(e1.getY() - e2.getY()) <= SWIPE_MAX_OFF_PATH) {
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        toggleBackground();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        toggleBackground();
                    }
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }

    /**
     * Repaints a full-width band from 20 px above to 20 px below the lock button, where drawValues
     * writes the readings; mLockButton must be set.
     */
    private void invalidateValues() {
        invalidate(0, mLockButton.getTop() - 20, getWidth(), mLockButton.getBottom() + 20);
    }

    /**
     * Repaints a full-width band half a hand-bitmap height above and below the hand. For example,
     * a hand at 300 with a 40 px bitmap repaints 280 to 320. Any value other than 0 or 1, such as
     * -1, repaints nothing.
     */
    private void invalidateHandle(int activeHand) {
        int handHeight = mHandBitmap.getBitmap().getHeight();
        handHeight = handHeight / 2;
        if (activeHand == 0) {
            invalidate(0, (int) mPosition - handHeight, getWidth(), (int) mPosition + handHeight);
        } else if (activeHand == 1) {
            invalidate(0, (int) mSecondPosition - handHeight, getWidth(), (int) mSecondPosition + handHeight);
        }
    }

    /**
     * One tick tier: mRatio is ticks per unit, mCrossLine adds a full-height guide line at the
     * tier's tick length, and mShowLabel numbers the ticks.
     */
    private class Scale {
        double mRatio;
        boolean mCrossLine;
        boolean mShowLabel;

        private Scale(double ratio, boolean crossLine, boolean showLabel) {
            mRatio = ratio;
            mCrossLine = crossLine;
            mShowLabel = showLabel;
        }
    }

    /**
     * Does nothing; registering the view as its own click listener makes it clickable.
     */
    public void onClick(View v) {

    }

    private void initPrefs(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Fills both tier arrays with defaults; updateInchScales and updateCmScales later overwrite
     * the line and label flags from the settings.
     */
    private void initScales() {
        SCALE_CM[0] = new Scale(1, false, true);
        SCALE_CM[1] = new Scale(2, false, false);
        SCALE_CM[2] = new Scale(10, false, false);

        SCALE_INCH[0] = new Scale(1, false, true);
        SCALE_INCH[1] = new Scale(2, false, false);
        SCALE_INCH[2] = new Scale(4, false, false);
        SCALE_INCH[3] = new Scale(8, true, false);
        SCALE_INCH[4] = new Scale(16, true, false);
        SCALE_INCH[5] = new Scale(32, true, false);
    }

    /**
     * Order matters. The background is read before updateLock, because setLock picks the lock icon
     * from mBackground, and updateBackgroundPref also loads mHandBitmap. setLock enables or
     * disables mButton, so setButton must have been called first.
     */
    public void updateFromPreference() {
        updateLeftRulerPref();
        updateRightRulerPref();
        updateBackgroundPref();
        updateDisplay();
        updateLock();
        updateInchScales();
        updateCmScales();
        updateEdges();
        updateNotificationPref();
    }

    /**
     * Reads the edge distances through LengthUtils; negative results become 0. With a distance of
     * 0, origin 0 or 3 lines up with the screen edge, and originUpdated shows a hint.
     */
    private void updateEdges() {
        String edgeTop = mPreferences.getString("edgeTop", "0");
        mEdgeTop = LengthUtils.getLengthInMM(edgeTop);
        if (mEdgeTop < 0)
            mEdgeTop = 0;

        String edgeBottom = mPreferences.getString("edgeBottom", "0");
        mEdgeBottom = LengthUtils.getLengthInMM(edgeBottom);
        if (mEdgeBottom < 0)
            mEdgeBottom = 0;
    }

    /**
     * A setting of n drops the n finest inch tiers. For example, "2" keeps 1, 2, 4 and 8 ticks per
     * inch. Values outside 0 to 5 leave the current selection as it is, and a non-numeric string
     * makes Integer.parseInt throw.
     */
    private void updateInchScales() {
        String inchScales = mPreferences.getString("inchScales", "0");
        int inchScale = Integer.parseInt(inchScales);
        switch (inchScale) {
        case 0:
            mInchScaleSelector = new int[] { 0, 1, 2, 3, 4, 5 };
            break;
        case 1:
            mInchScaleSelector = new int[] { 0, 1, 2, 3, 4 };
            break;
        case 2:
            mInchScaleSelector = new int[] { 0, 1, 2, 3 };
            break;
        case 3:
            mInchScaleSelector = new int[] { 0, 1, 2 };
            break;
        case 4:
            mInchScaleSelector = new int[] { 0, 1 };
            break;
        case 5:
            mInchScaleSelector = new int[] { 0 };
            break;
        }
        String inchGuidelines = mPreferences.getString("inchGuidelines", "3");
        int inchGuideline = Integer.parseInt(inchGuidelines);
        // Guide lines are handed out from the finest tier upward, whether or not that tier is
        // selected. The default "3" gives guide lines to the 32, 16 and 8 tiers, but with
        // inchScales "3" those three tiers are dropped and no guide line is drawn.
        for (int i = 0; i < SCALE_INCH.length; i++) {
            SCALE_INCH[SCALE_INCH.length - i - 1].mCrossLine = i < inchGuideline;
        }
        // Only the coarsest tier is numbered.
        final int inchLabel = 1;
        for (int i = 0; i < SCALE_INCH.length; i++) {
            SCALE_INCH[i].mShowLabel = i < inchLabel;
        }
    }

    /**
     * Same scheme as updateInchScales for the three centimetre tiers: "1" drops the tenths and "2"
     * also drops the halves. Guide lines default to none.
     */
    private void updateCmScales() {
        String cmScales = mPreferences.getString("cmScales", "0");
        int cmScale = Integer.parseInt(cmScales);
        switch (cmScale) {
        case 0:
            mCmScaleSelector = new int[] { 0, 1, 2 };
            break;
        case 1:
            mCmScaleSelector = new int[] { 0, 1 };
            break;
        case 2:
            mCmScaleSelector = new int[] { 0 };
            break;
        }
        String cmGuidelines = mPreferences.getString("cmGuidelines", "0");
        int cmGuideline = Integer.parseInt(cmGuidelines);

        for (int i = 0; i < SCALE_CM.length; i++) {
            SCALE_CM[SCALE_CM.length - i - 1].mCrossLine = i < cmGuideline;
        }
        final int cmLabel = 1;
        for (int i = 0; i < SCALE_CM.length; i++) {
            SCALE_CM[i].mShowLabel = i < cmLabel;
        }
    }

    /**
     * Reads the line style, text size and hand mode. The hands default is the current mHands, so a
     * missing key keeps the present mode. Diameter mode is turned off unless exactly two hands are
     * shown.
     */
    private void updateDisplay() {
        String lineStyle = mPreferences.getString("lineStyle", "0");
        mLineStyle = Integer.parseInt(lineStyle);
        String savedTextSize = mPreferences.getString("textSize", "20");
        mTextSize = getConvertedText(savedTextSize);
        String hands = mPreferences.getString("hands", "" + mHands);
        mHands = Integer.parseInt(hands);
        mDiameter = mPreferences.getBoolean("diameter", mDiameter);
        if (mHands!=2) {
          mDiameter=false;
        }
    }

    /**
     * Maps a stored size string to a dimension resource in pixels; any string not listed falls
     * back to the size-18 dimension.
     */
    private int getConvertedText(String savedTextSize) {
        int textSize = getResources().getDimensionPixelSize(R.dimen.FontSize18);
        if ("12".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize12);
        } else if ("14".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize14);
        } else if ("16".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize16);
        } else if ("18".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize18);
        } else if ("20".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize20);
        } else if ("22".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize22);
        } else if ("24".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize24);
        } else if ("26".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize26);
        } else if ("28".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize28);
        } else if ("30".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize30);
        } else if ("32".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize32);
        } else if ("34".equals(savedTextSize)) {
            textSize = getResources().getDimensionPixelSize(R.dimen.FontSize34);
        }
        return textSize;
    }

    private void updateLock() {
        setLock(mPreferences.getBoolean("lock", false));
    }

    /**
     * This method and updateRightRulerPref both read "origin", so calling either one alone still
     * refreshes mOrigin.
     */
    private void updateLeftRulerPref() {
        String origin = mPreferences.getString("origin", "0");
        mOrigin = Integer.parseInt(origin);
        mLeftUnit = mPreferences.getBoolean("leftUnit", true);
    }

    private void updateRightRulerPref() {
        String origin = mPreferences.getString("origin", "0");
        mOrigin = Integer.parseInt(origin);
        mRightUnit = mPreferences.getBoolean("rightUnit", false);
    }

    private void updateNotificationPref() {
        mSound = mPreferences.getBoolean("sound", false);
        mMessageLength = mPreferences.getBoolean("messageLength", true);
    }

    /**
     * Public so the background can be reapplied after settings change or camera mode ends. In
     * camera mode the view image is left alone, but the buttons, logo and hand bitmap still follow
     * the background.
     */
    public void updateBackgroundPref() {
        mBackground = mPreferences.getString("background", "0");

        if ("2".equals(mBackground) || "3".equals(mBackground))
            mBackground = "1";

        if (!mCameraMode) {
            if ("0".equals(mBackground)) {
                setImageDrawable(getResources().getDrawable(R.drawable.steel));
            } else if ("1".equals(mBackground)) {
                setImageDrawable(getResources().getDrawable(R.drawable.copper));
            }
        }
        backgroundUpdated();
        invalidate();
    }

    /**
     * While locked, the lock button shows the *_unlock drawable, and while unlocked the *_lock
     * one. The state is written back to "lock" synchronously, so updateLock rewrites the value it
     * has just read. mButton must not be null here.
     */
    public void setLock(boolean lock) {
        mLock = lock;
        if (mLockButton != null) {
            if ("0".equals(mBackground)) {
                mLockButton.setImageDrawable(getResources().getDrawable(
                        mLock ? R.drawable.btn_steel_unlock
                                : R.drawable.btn_steel_lock));
            } else if ("1".equals(mBackground)) {
                mLockButton.setImageDrawable(getResources().getDrawable(
                        mLock ? R.drawable.btn_copper_unlock
                                : R.drawable.btn_copper_lock));
            }
        }
        mButton.setEnabled(!mLock);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("lock", mLock);
        editor.commit();
    }

    /**
     * mButton is also used by drawRulerTypes to place the unit names beside it.
     */
    public void setButton(ImageButton button) {
        mButton = button;
    }

    public void setLogo(ImageView logo) {
        mLogo = logo;
    }

    /**
     * mLockButton is used by drawValues and setCameraMode to place and fade the readings.
     */
    public void setLockButton(ImageView lockButton) {
        mLockButton = lockButton;
    }

    /**
     * Each companion view is optional and is skipped when null. mHandBitmap is reloaded for
     * background "0" or "1", and the cast needs the hand drawables to be bitmaps.
     */
    private void backgroundUpdated() {
        if (mButton != null) {
            if ("0".equals(mBackground)) {
                mButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.btn_steel));
            } else if ("1".equals(mBackground)) {
                mButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_copper));
            }
        }

        if (mLogo != null) {
            if ("0".equals(mBackground)) {
                mLogo.setImageDrawable(getResources().getDrawable(
                        R.drawable.company_steel));
            } else if ("1".equals(mBackground)) {
                mLogo.setImageDrawable(getResources().getDrawable(
                        R.drawable.company_copper));
            }
        }

        if (mLockButton != null) {
            if ("0".equals(mBackground)) {
                mLockButton.setImageDrawable(getResources().getDrawable(
                        mLock ? R.drawable.btn_steel_unlock
                                : R.drawable.btn_steel_lock));
            } else if ("1".equals(mBackground)) {
                mLockButton.setImageDrawable(getResources().getDrawable(
                        mLock ? R.drawable.btn_copper_unlock
                                : R.drawable.btn_copper_lock));
            }
        }

        if ("0".equals(mBackground)) {
            mHandBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.hand_steel);
        } else if ("1".equals(mBackground)) {
            mHandBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.hand_copper);
        }
    }

    /**
     * Draws in layers, so later items cover earlier ones: both rulers, then the hands, the circle
     * and the readings, then the unit names. One Paint is shared, and each helper sets the
     * properties it relies on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPPI == 0)
            return;

        canvas.save();

        // Positions from touches and keys are only corrected here. For example, with a height of
        // 800, a hand set to 850 becomes 799 and one set to -5 becomes 0.
        if (mPosition < 0) {
            mPosition = 0;
        }
        if (mPosition > getHeight()) {
            mPosition = getHeight() - 1;
        }

        if (mSecondPosition < 0) {
            mSecondPosition = 0;
        }
        if (mSecondPosition > getHeight()) {
            mSecondPosition = getHeight() - 1;
        }

        final int shadowColor = getResources().getColor(R.color.shadow);
        final int highlightColor = getResources().getColor(R.color.highlight);
        Paint paint = new Paint();
        // The left ruler is drawn with the left unit flag and the right ruler with the right one,
        // both from the same origin.
        drawRuler(canvas, paint, mLeftUnit, true, mOrigin, shadowColor,
                highlightColor);
        drawRuler(canvas, paint, mRightUnit, false, mOrigin, shadowColor,
                highlightColor);

        if (mDiameter) {
           drawHand(canvas, paint, 0, mActiveHandle==0);
           drawHand(canvas, paint, 1, mActiveHandle==1);
           drawCircle(canvas, paint);
           drawValues(canvas, paint, shadowColor, highlightColor);
        }
        else {
          if (mHands>=1)
            drawHand(canvas, paint, 0, mActiveHandle==0);
          if (mHands>=2)
            drawHand(canvas, paint, 1, mActiveHandle==1);
          if (mHands>=1)
            drawValues(canvas, paint, shadowColor, highlightColor);
        }

        drawRulerTypes(canvas, paint, shadowColor, highlightColor);

        canvas.restore();
    }

    /**
     * Draws a dashed circle whose diameter runs between the two hands, centred across the width.
     * For example, hands at 200 and 500 give a centre y of 350 and a radius of 150. The cross arms
     * are half the radius long, and two full-height lines touch the circle at cX ± r. The path
     * effect is restored afterwards, but antialiasing and the STROKE style stay set on the paint.
     */
    private void drawCircle(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.circle));

        PathEffect oldPathEffect = paint.getPathEffect();
        // Dash pattern: 8 px on, 4 off, 1 on, 4 off.
        DashPathEffect pathEffect = new DashPathEffect(new float[] {  8, 4, 1, 4}, 0);
        paint.setPathEffect(pathEffect);

        final float diff = Math.abs(mPosition - mSecondPosition);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int cX = getWidth()/2;
        float cY = (mPosition+mSecondPosition)/2;
        float r = diff/2;
        canvas.drawCircle(cX, cY, r, paint);
        paint.setPathEffect(pathEffect);

        canvas.drawLine(cX, cY, cX-r/2, cY, paint);
        paint.setPathEffect(pathEffect);
        canvas.drawLine(cX, cY, cX, cY-r/2, paint);
        paint.setPathEffect(pathEffect);
        canvas.drawLine(cX, cY, cX+r/2, cY, paint);
        paint.setPathEffect(pathEffect);
        canvas.drawLine(cX, cY, cX, cY+r/2, paint);
        paint.setPathEffect(pathEffect);
        canvas.drawLine(cX-r, 0, cX-r, getHeight(), paint);
        paint.setPathEffect(pathEffect);
        canvas.drawLine(cX+r, 0, cX+r, getHeight(), paint);

        paint.setPathEffect(oldPathEffect);
    }

    /**
     * Writes the unit name of each ruler beside mButton, one font height outside its edges and
     * centred on its height. The text is rotated -90 degrees on the left and 90 on the right, so
     * it reads along the ruler.
     */
    private void drawRulerTypes(Canvas canvas, Paint paint, int shadowColor,
            int highlightColor) {
        canvas.save();

        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(mTextSize - 2);
        paint.setStyle(Paint.Style.FILL);

        final Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics ascent is negative, so this is half the distance from the top of the tallest
        // glyph to the lowest descent.
        final float fontHeight = (-fm.ascent + fm.bottom) / 2;

        drawText(canvas, paint, getWidth() / 2 - mButton.getWidth() / 2
                - fontHeight, mButton.getTop() + mButton.getHeight() / 2, -90,
                fontHeight, getResources().getString(
                        mLeftUnit ? R.string.inch : R.string.cm), shadowColor,
                highlightColor);
        drawText(canvas, paint, getWidth() / 2 + mButton.getWidth() / 2
                + fontHeight, mButton.getTop() + mButton.getHeight() / 2, 90,
                fontHeight, getResources().getString(
                        mRightUnit ? R.string.inch : R.string.cm),
                shadowColor, highlightColor);
        canvas.restore();
    }

    /**
     * With one hand each side shows its own length to the hand. With two hands or diameter mode
     * each side shows the absolute difference between the two hands, in that side's unit. For
     * example, in inches with mPPI 160, origin 1 and no offset, hands at 160 and 400 read 1 and
     * 2.5, so the left side shows 1.5.
     */
    private void drawValues(Canvas canvas, Paint paint, int shadowColor,
            int highlightColor) {
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        NumberFormat nf = FormatUtils.getNumberFormat();
        paint.setTextSize(mTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        final float fontHeight = (-fm.ascent + fm.bottom) / 2;

        {
            double leftLength = getLength(mPosition, true);
            if ((mHands>=2) || (mDiameter)) {
              double rightLength = getLength(mSecondPosition, true);
              leftLength = Math.abs(rightLength - leftLength);
            }
            String leftString = nf.format(leftLength);
            double rightLength = getLength(mPosition, false);
            if ((mHands>=2) || (mDiameter)) {
              double secondRightLength = getLength(mSecondPosition, false);
              rightLength = Math.abs(secondRightLength - rightLength);
            }
            String rightString = nf.format(rightLength);

            // Readings sit 6 px plus half a font height outside the lock button's sides, centred
            // on its height.
            drawText(canvas, paint, getWidth() / 2 - mLockButton.getWidth() / 2
                    - fontHeight / 2 - 6, mLockButton.getTop()
                    + mLockButton.getHeight() / 2, -90, fontHeight, leftString,
                    shadowColor, highlightColor);
            drawText(canvas, paint, getWidth() / 2 + mLockButton.getWidth() / 2
                    + fontHeight / 2 + 6, mLockButton.getTop()
                    + mLockButton.getHeight() / 2, 90, fontHeight, rightString,
                    shadowColor, highlightColor);
        }
        canvas.restore();
    }

    /**
     * Draws a dashed line across the full width at the hand's y and centres the hand bitmap on it.
     * The active hand uses the secondHand colour. Only the bitmap gets mAlpha, and the old alpha
     * and path effect are put back afterwards.
     */
    private void drawHand(Canvas canvas, Paint paint, int handNumber, boolean activeHand) {

        canvas.save();
        paint.setColor(getResources().getColor(activeHand?R.color.secondHand:R.color.hand));
        PathEffect oldPathEffect = paint.getPathEffect();
        DashPathEffect pathEffect = new DashPathEffect(new float[] {  8, 4, 1, 4}, 0);
        paint.setPathEffect(pathEffect);
        paint.setStrokeWidth(1);

        float yPos = 0;
        if (handNumber == 0) {
         yPos = mPosition;
        }
        else {
          yPos = mSecondPosition;
        }
        Bitmap hand = mHandBitmap.getBitmap();
        canvas.drawLine(0, yPos, getWidth(), yPos, paint);
        int oldAlpha = paint.getAlpha();
        paint.setAlpha(mAlpha);
        canvas.drawBitmap(hand, getWidth() / 2 - hand.getWidth() / 2, yPos
                - hand.getHeight() / 2, paint);
        paint.setAlpha(oldAlpha);
        paint.setPathEffect(oldPathEffect);

        canvas.restore();
    }

    /**
     * Draws one tick of length len at y, from x1 inward: rightward from 0 for the left ruler and
     * leftward from the width for the right one.
     */
    private void drawScale(Canvas canvas, Paint paint, float y, final int len,
            final int x1, boolean left, int shadowColor, int highlightColor) {
        if (left) {
            drawLine(canvas, x1, y, x1 + len, y, true, paint, shadowColor,
                    highlightColor);
        } else {
            drawLine(canvas, x1, y, x1 - len, y, true, paint, shadowColor,
                    highlightColor);
        }
    }

    /**
     * Rotates the canvas about (x, y) by degree, centres the text on x and moves the baseline by
     * half a font height. For a shaded style, a highlight copy is drawn one pixel off along
     * degree/90: with -90 the etched copy sits at (-1, +1) and the raised copy at (+1, -1), and
     * with 90 it is the other way round. canvas.restore brings back the earlier matrix, and
     * antialiasing is left off.
     */
    private void drawText(Canvas canvas, Paint paint, float x, float y,
            float degree, float fontHeight, String text, int shadowColor,
            int highlightColor) {
        canvas.save();

        paint.setAntiAlias(true);
        canvas.rotate(degree, x, y);
        final float textWidth = paint.measureText(text);
        x = x - textWidth / 2;
        y = y + fontHeight / 2;

        if (mLineStyle == LINE_STYLE_ETCHED) {
            paint.setColor(highlightColor);
            canvas.drawText(text, x + 1 * degree / 90, y - 1 * degree / 90,
                    paint);
            paint.setColor(shadowColor);
            canvas.drawText(text, x, y, paint);
        } else if (mLineStyle == LINE_STYLE_RAISED) {
            paint.setColor(highlightColor);
            canvas.drawText(text, x - 1 * degree / 90, y + 1 * degree / 90,
                    paint);
            paint.setColor(shadowColor);
            canvas.drawText(text, x, y, paint);
        } else if (mLineStyle == LINE_STYLE_PLAIN) {
            paint.setColor(shadowColor);
            canvas.drawText(text, x, y, paint);
        }

        canvas.rotate(-degree, -x, -y);
        paint.setAntiAlias(false);

        canvas.restore();
    }

    /**
     * With bold false this passes straight to the other drawText and ignores justifyMode.
     * Otherwise justifyMode 0 starts the text at x, 1 centres it, and any other value ends it at
     * x. Bold text always draws the shadow at (+1, +1) and the highlight at (-1, -1), whatever the
     * line style.
     */
    private void drawText(Canvas canvas, Paint paint, float x, float y,
            int justifyMode, float degree, float fontHeight, String text,
            int shadowColor, int highlightColor, boolean bold) {
        if (!bold) {
            drawText(canvas, paint, x, y, degree, fontHeight, text, shadowColor, highlightColor);
        }
        else {
            canvas.save();

            paint.setAntiAlias(true);
            canvas.rotate(degree, x, y);
            float textWidth = paint.measureText(text);
            if (justifyMode==1) {
                textWidth = textWidth / 2;
            }
            if (justifyMode==0) {
              textWidth = 0;
            }
            x = x - textWidth;
            y = y + fontHeight / 2;

            paint.setColor(shadowColor);
            canvas.drawText(text, x + 1, y + 1, paint);
            paint.setColor(highlightColor);
            canvas.drawText(text, x - 1, y - 1, paint);

            canvas.rotate(-degree, -x, -y);
            paint.setAntiAlias(false);

            canvas.restore();
        }
    }

    /**
     * Pixels in one sixth of a centimetre; for example, mPPI 254 gives 100 px per cm and 16 here.
     */
    private int getRulerWidthUnit() {
        return (int) ((mPPI / 2.54) / 6);
    }

    /**
     * Draws one side's ruler. Each selected tier walks the height at its tick spacing from the
     * origin, and later tiers get shorter ticks and smaller text. The scale unit is capped so the
     * ticks and labels fit in a third of the width. Ticks that coincide with a coarser tier are
     * skipped, so the longer tick stands alone.
     */
    public void drawRuler(Canvas canvas, Paint paint, boolean unit,
            boolean left, int origin, int shadowColor, int highlightColor) {
        final int width = this.getWidth();
        final int height = this.getHeight();

        final Scale[] scales = unit ? SCALE_INCH : SCALE_CM;
        final int[] scaleSelector = unit ? mInchScaleSelector
                : mCmScaleSelector;

        // Pixels per inch, or per centimetre when unit is false.
        double pixelsInUnit = mPPI / (unit ? 1 : 2.54);

        int textSize = mTextSize;

        paint.setTypeface(Typeface.MONOSPACE);

        paint.setTextSize(textSize - 2);
        final Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = (-fm.ascent + fm.bottom) / 2;

        int scaleUnit = getRulerWidthUnit();
        scaleUnit = Math.min(scaleUnit, (int) ((width / 3 - fontHeight - 12) / 6));

        // Tier i gets a tick length of len * (1 - i/n). For example, three cm tiers with a scale
        // unit of 16 give len 48 and tick lengths of 48, 32 and 16.
        int len = scaleUnit * scaleSelector.length;
        int scaleSelectorLen = scaleSelector.length;
        for (int i = 0; i < scaleSelectorLen; i++) {
            final int scaleIndex = scaleSelector[i];
            final Scale scale = scales[scaleIndex];
            final double pixel = pixelsInUnit / scale.mRatio;

            paint.setTextSize(textSize);
            Paint.FontMetrics fm1 = paint.getFontMetrics();
            fontHeight = (-fm1.ascent + fm1.bottom) / 2;
            // Labels sit just past the tick's end, with a 4 px gap after one font height.
            float leftPos = fontHeight + 4;

            final float percentage = 1 - (float) i / scaleSelectorLen;
            int len0 = (int) (len * percentage);

            // The guide line runs the full height at the x where this tier's ticks end.
            if (scale.mCrossLine) {
                if (left) {
                    drawLine(canvas, len0, 0, len0, height, false, paint,
                            shadowColor, highlightColor);
                } else {
                    drawLine(canvas, width - len0 - 1, 0, width - len0 - 1,
                            height, false, paint, shadowColor, highlightColor);
                }
            }

            boolean top_to_bottom = origin == 0;
            boolean middle_to_bottom = origin == 1;
            boolean bottom_to_top = origin == 2;
            boolean bottom_to_phone_top = origin == 3;

            // The phone-edge origins start outside the screen by the edge distance, converted from
            // mm to px at mPPI/25.4 px per mm. For example, 5 mm at mPPI 254 starts origin 0 at y
            // -50 and walks down, and origin 3 starts 50 px below the bottom and walks up. Ticks
            // that fall off the canvas are clipped.
            if (top_to_bottom || bottom_to_phone_top) { // measured from a phone edge
                int k = 0;
                int baseHeightOffset = 0;
                float y = 0;
                if (top_to_bottom) {
                    baseHeightOffset = (int) (-mEdgeTop * mPPI / 25.4);
                } else {
                    baseHeightOffset = (int) (mEdgeBottom * mPPI / 25.4) + height;
                }
                y = baseHeightOffset + (left ? mOffsetLeftY : mOffsetRightY);
                int m = 0;

                // Origin 0 walks downward until y leaves the bottom, and origin 3 walks upward
                // until y passes the top.
                while ((top_to_bottom) ? (y < height)
                        : (y > 0)) {
                    if (!isOverlap(k, i, scales, scaleSelector)) {
                        drawScale(canvas, paint, y, len0, left ? 0 : width,
                                left, shadowColor, highlightColor);

                        if (scale.mShowLabel) {
                            // The tick at the origin itself is not labelled.
                            if (m != 0) {
                                drawText(canvas, paint, left ? len0 + leftPos
                                        : width - len0 - leftPos, y, left ? -90
                                        : 90, fontHeight, "" + m, shadowColor,
                                        highlightColor);
                            }
                        }
                    }
                    if (top_to_bottom) {
                        y += pixel;
                    }
                    else {
                        y -= pixel;
                    }
                    // The compound assignment narrows back to int, so for the coarsest tier, where
                    // percentage is 1, m counts 1, 2, 3, which is units from the origin. k counts
                    // this tier's ticks for isOverlap.
                    m += 1. / percentage;
                    k++;
                }
            } else if (middle_to_bottom || bottom_to_top) { // measured from a screen edge
                int k = 0;
                int baseHeightOffset = 0;
                float y = 0;
                if (middle_to_bottom) {
                    y = baseHeightOffset = 0;
                } else {
                    y = baseHeightOffset = height;
                }
                y = baseHeightOffset + (left ? mOffsetLeftY : mOffsetRightY);
                int m = 0;

                while ((middle_to_bottom) ? (y < height)
                        : (y > 0)) {
                    if (!isOverlap(k, i, scales, scaleSelector)) {
                        drawScale(canvas, paint, y, len0, left ? 0 : width,
                                left, shadowColor, highlightColor);

                        if (scale.mShowLabel) {
                            if (m != 0) {
                                drawText(canvas, paint, left ? len0 + leftPos
                                        : width - len0 - leftPos, y, left ? -90
                                        : 90, fontHeight, "" + m, shadowColor,
                                        highlightColor);
                            }
                        }
                    }
                    if (middle_to_bottom) {
                        y += pixel;
                    }
                    else {
                        y -= pixel;
                    }
                    m += 1. / percentage;
                    k++;
                }
            }

            // Each finer tier's text is 2 px smaller.
            textSize = textSize - 2;
        }
    }

    /**
     * Reports whether tick nth_line of tier j falls on a tick of any coarser tier. That happens
     * when the index is a multiple of the ratio between the two tiers. With inch tiers 1, 2 and 4,
     * tick 6 of the quarter tier gives 4/2 = 2 and 6 % 2 == 0, so it overlaps. Tick 5 gives 5 % 2
     * and 5 % 4, neither of which is 0, so it is drawn. Tier 0 never overlaps.
     */
    public boolean isOverlap(int nth_line, int j,
            final Scale[] scales, int[] scaleSelector) {

        boolean yes = false;

        if (j != 0) {
            int parentf = (int) scales[scaleSelector[j]].mRatio;

            for (int i = j-1; i >= 0; i--) {
                final int scaleIndex = scaleSelector[i];
                final Scale scale = scales[scaleIndex];
                if (nth_line % (parentf / scale.mRatio) == 0) {
                    yes = true;
                    break;
                }
            }
        }
        return yes;
    }

    /**
     * The third and fourth arguments are the end point. direction true means a horizontal line,
     * shaded one pixel in y, and false a vertical line, shaded in x. Raised draws the highlight
     * above or to the left before the shadow line. Etched draws it below or to the right after the
     * shadow line. Plain draws the shadow line only.
     */
    private void drawLine(Canvas canvas, float x, float y, float width,
            float height, boolean direction, Paint paint, int shadowColor,
            int highlightColor) {
        if (mLineStyle == LINE_STYLE_RAISED) {
            paint.setColor(highlightColor);
            if (direction) {
                canvas.drawLine(x, y - 1, width, height - 1, paint);
            } else {
                canvas.drawLine(x - 1, y, width - 1, height, paint);
            }
        }
        paint.setColor(shadowColor);
        canvas.drawLine(x, y, width, height, paint);
        if (mLineStyle == LINE_STYLE_ETCHED) {
            paint.setColor(highlightColor);
            if (direction) {
                canvas.drawLine(x, y + 1, width, height + 1, paint);
            } else {
                canvas.drawLine(x + 1, y, width + 1, height, paint);
            }
        }
    }

    /**
     * Stores the origin and announces it. For a phone-edge origin whose edge distance is 0, the
     * setEdges hint is appended, the usual alert sound is suppressed, and the buzz is played
     * instead if sound is on.
     */
    private void originUpdated() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("origin", "" + mOrigin);
        editor.commit();

        switch (mOrigin) {
        case 0:
            showAlert(
                    this.getResources().getString(
                            R.string.originSet,
                            this.getResources()
                                    .getString(R.string.originPhoneTopEdge)
                                    + (mEdgeTop <= 0 ? getResources().getString(R.string.setEdges)
                                            : "")),
                    mEdgeTop > 0);
            if (mEdgeTop<=0 && mSound)
               AudioUtils.playNotification(R.raw.buzz);
            break;
        case 1:
            showAlert(this.getResources().getString(
                    R.string.originSet,
                    this.getResources().getString(R.string.originScreenTopEdge)));
            break;
        case 2:
            showAlert(this.getResources().getString(
                    R.string.originSet,
                    getResources().getString(R.string.originScreenBottomEdge)));
            break;
        case 3:
            showAlert(
                    this.getResources().getString(
                            R.string.originSet,
                            getResources().getString(R.string.originPhoneBottomEdge)
                                    + (mEdgeBottom <= 0 ? getResources().getString(R.string.setEdges)
                                            : "")),
                    mEdgeBottom > 0);
            if (mEdgeBottom<=0 && mSound)
               AudioUtils.playNotification(R.raw.buzz);
            break;
        }
        invalidate();
    }

    /**
     * Cycles the origin 0, 1, 2, 3, 0. A stored value above 3 is left unchanged, and nothing is
     * announced.
     */
    public void toggleOrigin() {
        boolean changed = false;
        if (mOrigin < 3) {
            mOrigin++;
            changed = true;
        } else if (mOrigin == 3) {
            mOrigin = 0;
            changed = true;
        }
        if (changed) {
            originUpdated();
        }
    }

    /**
     * Touch zones for onDown and onDoubleTap are a quarter of the width on each side, whatever
     * length the ticks are drawn.
     */
    int getLeftRulerWidth() {
        return getWidth() / 4;
    }

    int getRightRulerWidth() {
        return getWidth() / 4;
    }

    /**
     * Flips one side's unit, stores it and redraws. quiet suppresses the toast, so the no-argument
     * toggleUnit can report once for both sides.
     */
    public void toggleUnit(boolean left, boolean quiet) {
        if (left) {
            mLeftUnit = !mLeftUnit;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("leftUnit", mLeftUnit);
            editor.commit();
            if (!quiet) {
                showAlert(this.getResources().getString(R.string.unitUpdated,
                        this.getResources().getString(R.string.leftRuler),
                        this.getResources().getString(mLeftUnit ? R.string.us_text
                                : R.string.metric_text)));
            }
        } else {
            mRightUnit = !mRightUnit;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("rightUnit", mRightUnit);
            editor.commit();
            if (!quiet) {
                showAlert(this.getResources().getString(R.string.unitUpdated,
                        this.getResources().getString(R.string.rightRuler),
                        this.getResources().getString(!mRightUnit ? R.string.metric_text
                                : R.string.us_text)));
            }
        }
        invalidate();
    }

    /**
     * Flips both sides quietly, then shows one message: the shared unit when the sides now match,
     * or a generic toggle notice when they differ.
     */
    public void toggleUnit() {
        toggleUnit(true, true);
        toggleUnit(false, true);
        if (mLeftUnit == mRightUnit) {
            showAlert(this.getResources().getString(
                    R.string.unitUpdated,
                    this.getResources().getString(R.string.bothRulers),
                    this.getResources().getString(mLeftUnit ? R.string.us_text
                            : R.string.metric_text)));
        } else {
            showAlert(this.getResources()
                    .getString(R.string.unitToggled));
        }
    }

    /**
     * Swaps 0 to 1 and any value of 1 or more to 0, stores the choice, then reapplies it through
     * updateBackgroundPref.
     */
    void toggleBackground() {
        int background = Integer.parseInt(mBackground);
        if (background == 0) {
            background = 1;
        } else if (background >= 1) {
            background = 0;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("background", "" + background);
        editor.commit();
        updateBackgroundPref();
        showAlert(this.getResources().getString(R.string.backgroundUpdated));
    }

    public void showAlert(String text) {
        showAlert(text, true);
    }

    /**
     * The toast length follows the messageLength setting, and the sound plays only when the caller
     * asks for it and sound is enabled.
     */
    public void showAlert(String message, boolean playSound) {
        ToastUtils.showAlert(getContext(), message,
                mMessageLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (playSound && mSound) {
            AudioUtils.playNotification(R.raw.cha_ching);
        }
    }

    /**
     * Steps through one hand, two hands, two hands with the circle, then no hands. Any count above
     * 2 returns to 0. Both values are stored, and updateDisplay reads them back.
     */
    public void toggleHands() {
        if ((mHands==2) && (!mDiameter)) {
          mDiameter = true;
        }
        else if ((mHands==2) && (mDiameter)) {
          mHands=0;
          mDiameter=false;
        }
        else if (mHands < 2) {
            mHands++;
        }
        else {
            mHands = 0;
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("hands", "" + mHands);
        editor.putBoolean("diameter", mDiameter);
        editor.commit();
        invalidate();
    }

    /**
     * Clears one ruler's offset and announces it. It returns false, showing and redrawing nothing,
     * when that offset is already 0.
     */
    public boolean resetRuler(boolean left) {
        boolean reset = true;
        if (left && mOffsetLeftY!=0) {
            mOffsetLeftY = 0;
            mPreviousOffsetLeftY = 0;
            showAlert(getResources().getString(R.string.originReset, getResources().getString(R.string.leftRuler)));
            invalidate();
        }
        else if (!left && mOffsetRightY!=0) {
            mOffsetRightY = 0;
            mPreviousOffsetRightY = 0;
            showAlert(getResources().getString(R.string.originReset, getResources().getString(R.string.rightRuler)));
            invalidate();
        }
        else {
            reset = false;
        }
        return reset;
    }

    /**
     * Turns a view y into a length in the side's unit, measured from the current origin after
     * taking away that ruler's drag offset. The phone-edge origins add the edge distance, which
     * goes from mm to cm by /10 and then to inches by /2.54. For example, with mPPI 160 in cm
     * (about 63 px per cm), origin 0, no offset, y 126 and a 5 mm top edge, the result is about
     * 2.0 + 0.5 = 2.5. Any other origin value gives 0.
     */
    private double getLength(final float y, boolean left) {
        boolean unit = left ? mLeftUnit : mRightUnit;
        double pixel = mPPI / (unit ? 1 : 2.54);
        double length = 0;
        double offsetY = (left ? mOffsetLeftY : mOffsetRightY);

        switch (mOrigin) {
           case 0:
               length = (y - offsetY) / pixel + mEdgeTop / 10 / (unit ? 2.54 : 1);
              break;
           case 1:
               length = (y - offsetY) / pixel;
              break;
           case 2:
               // Bottom origins count upward, so the offset is added to the height.
               length = (getHeight() - y + offsetY) / pixel;
              break;
           case 3:
               length = (getHeight() - y + offsetY) / pixel + mEdgeBottom / 10 / (unit ? 2.54 : 1);
              break;
        }

        return length;
    }

    /**
     * Entering camera mode fades the buttons and hand bitmap to 175 and removes the background
     * image. Leaving it restores full alpha and reapplies the stored background. Both buttons must
     * already be set.
     */
    public void setCameraMode(boolean cameraMode) {
        mCameraMode = cameraMode;
        if (mCameraMode) {
            mAlpha = 175;
            mButton.setAlpha(mAlpha);
            mLockButton.setAlpha(mAlpha);
            setImageDrawable(null);
        }
        else {
            mAlpha = 255;
            mButton.setAlpha(mAlpha);
            mLockButton.setAlpha(mAlpha);
            updateBackgroundPref();
        }
        invalidate();
    }

    /**
     * Handles keys only while unlocked, with at least one hand shown, and on key down or repeat.
     * Up, right and volume up move the active hand 1 px up. Down, left and volume down move it 1
     * px down, kept within 0 to the height. Returns true when the key was used.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean usedKey = false;
        if ((!mLock) && 
             (
               (mHands>=1) 
            ) 
            && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)) {
            // With exactly two hands, focus and space switch the active hand instead of moving it.
            // With one hand those keys match no case below and are not used.
            if (!(((keyCode==KeyEvent.KEYCODE_FOCUS) || (keyCode==KeyEvent.KEYCODE_SPACE)) && (mHands==2))) {

               // With no active hand, keys drive the first hand.
               if (mActiveHandle==-1) mActiveHandle = 0;
               float curHand = mActiveHandle==0 ? mPosition : mSecondPosition;

               switch(keyCode) {
                  case KeyEvent.KEYCODE_VOLUME_UP:
                  case KeyEvent.KEYCODE_DPAD_RIGHT:
                  case KeyEvent.KEYCODE_DPAD_UP:
                     curHand--;
                     if (curHand<0) {
                       curHand=0;
                     }
                     usedKey = true;
                     break;
                  case KeyEvent.KEYCODE_DPAD_DOWN:
                  case KeyEvent.KEYCODE_DPAD_LEFT:
                  case KeyEvent.KEYCODE_VOLUME_DOWN:
                     curHand++;
                     if (curHand>this.getHeight()) {
                        curHand = this.getHeight();
                     }
                     usedKey = true;
                     break;
               }

               if (usedKey) {
                  if (mActiveHandle==1) {
                     mSecondPosition = curHand;
                     invalidate();
                  }
                  else if (mActiveHandle==0){
                     mPosition = curHand;
                     invalidate();
                  }
               }
            }
            // focus or space switches the active handle
            else {
               if (mActiveHandle==0) {
                 invalidateHandle(mActiveHandle);
                 mActiveHandle = 1;
                 invalidateHandle(mActiveHandle);
               }
               else {
                 // From no active hand, focus or space picks the first hand.
                 if (mActiveHandle!=-1)
                    invalidateHandle(mActiveHandle);
                 mActiveHandle = 0;
                 invalidateHandle(mActiveHandle);
               }
               usedKey = true;
            }
        }

        return usedKey;
    }

}

/*
 * Shows a square drawn by CalibrateRect, lets the user type how long its side measures, and turns
 * that reading into millimetres per screen pixel. Each edit of the field recomputes the value and
 * refreshes a pixels-per-inch preview, and the done button hands the same value back to the caller
 * as the activity result. The square's half-side in pixels comes from CalibrateRect.getSize(),
 * which is only set once the view has drawn.
 */
package com.dorvodor.ruler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodor.utils.FormatUtils;
import com.dorvodor.utils.LengthUtils;
import com.dorvodor.utils.PhoneInfoUtils;

import java.text.NumberFormat;

public class Calibrate extends Activity {
	private EditText mMeasureField;
	private CalibrateRect mRect;
	private TextView mPPI;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibrate);

		setTitle(R.string.calibrate);
		mPPI = (TextView) findViewById(R.id.ppi);
		mRect = (CalibrateRect) findViewById(R.id.rect);
		
		mMeasureField = (EditText) findViewById(R.id.meansure);
		mMeasureField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable etxt) {
				double measure = LengthUtils.getLengthInMM(mMeasureField.getText() + "");
				// A size of 0 means the square has not drawn yet or the view is under 200 pixels,
				// so the preview is hidden instead of dividing by zero.
				if (measure > 0 && mRect.getSize() > 0){
					// The square spans 2*size pixels, so with size 200 and a typed 50 mm this
					// gives 50 / 400 = 0.125 mm per pixel.
					measure = measure / (2*mRect.getSize());
					updatePPI(measure);
				} else {
					updatePPI(0);
				}
			}
		});
		
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				double measure = LengthUtils.getLengthInMM(mMeasureField.getText() + "");
				// Only a positive reading is returned, as millimetres per pixel under
				// EXTRA_CALIBRATE_MEASURE. Anything else cancels.
				if (measure > 0 && mRect.getSize() > 0){
					measure = measure / (2*mRect.getSize());
					Intent intent = new Intent();		            
		            intent.putExtra(AdvRuler.EXTRA_CALIBRATE_MEASURE, measure);
		            setResult(Activity.RESULT_OK, intent);
		            finish();
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
		Button report = (Button) findViewById(R.id.report);
		// The report button in the shared layout is hidden on this screen.
		report.setVisibility(View.GONE);
	}

	private void updatePPI(double measure) {
		// Zero is the signal for "no usable reading" and clears and hides the label.
		if (measure == 0) {
			mPPI.setText("");
			mPPI.setVisibility(View.GONE);
		} else {
			double ppi = PhoneInfoUtils.getPpiFromMeasure(measure);
			double defaultPPI = PhoneInfoUtils.getDefaultPPI(this);
			double factor = ppi / defaultPPI;
			NumberFormat nf = FormatUtils.getNumberFormat();
			// A ratio outside 0.5 to 1.5 uses the warning text that also shows the device's
			// default PPI; for example, 320 measured against a default of 160 gives 2.0.
			if (factor > 1.5 || factor < 0.5) {
				mPPI.setText(getResources().getString(R.string.translatedPPI_wrong,
						nf.format(ppi), nf.format(defaultPPI)));
			} else {
				mPPI.setText(getResources().getString(R.string.translatedPPI,
						nf.format(ppi)));
			}
			mPPI.setVisibility(View.VISIBLE);
		}
	}
}

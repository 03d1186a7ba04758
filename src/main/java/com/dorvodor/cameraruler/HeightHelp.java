package com.dorvodor.cameraruler;

import android.app.Activity;
import android.os.Bundle;

public class HeightHelp extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static help screen that only inflates the height_help layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.height_help);
    }
    
}

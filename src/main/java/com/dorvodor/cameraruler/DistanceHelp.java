/*
 * Activity showing the distance help layout; AdvDistanceRuler returns this class as its help
 * screen.
 */
package com.dorvodor.cameraruler;

import android.app.Activity;
import android.os.Bundle;

public class DistanceHelp extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distance_help);
    }
}

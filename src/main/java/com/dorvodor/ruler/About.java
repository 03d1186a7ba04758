/*
 * About screen that fills in the version and application name and attaches store links to views in
 * its layout.
 */
package com.dorvodor.ruler;

import android.app.Activity;
import android.os.Bundle;

import com.dorvodor.utils.MarketUtils;

public class About extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below receive view ids from this layout, so it is set first.
        setContentView(R.layout.about);
        MarketUtils.updateVersion(this, R.id.version, R.string.version);
        MarketUtils.updateApplicationName(this, R.id.application);
        // Each call from here pairs a view id in the layout with a package id string. Adding an
        // app link needs a view in the layout and a matching line here.
        MarketUtils.installAppsListener(this, R.id.otherApps);
        // Market links to the other applications
        MarketUtils.installAppListener(this, R.id.pft, "com.example.photographertoolspro");
        MarketUtils.installAppListener(this, R.id.sqft, "com.example.sqft");
        MarketUtils.installAppListener(this, R.id.eye, "com.example.eyechart");
        MarketUtils.installAppListener(this, R.id.protractor, "com.example.protractorpro");
        MarketUtils.installAppListener(this, R.id.ruler, "com.example.rulerpro");
        MarketUtils.installAppListener(this, R.id.counter, "com.example.counterpro");
        MarketUtils.installAppListener(this , R.id.level, "com.example.levelpro");
        MarketUtils.installAppListener(this , R.id.tip, "com.example.tipcal");
        MarketUtils.installAppListener(this, R.id.advcal, "com.example.advcal");
    }
}

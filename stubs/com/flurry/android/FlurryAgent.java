/*
 * Stand-in for FlurryAgent of the Flurry analytics SDK, which can't be had here. It keeps the
 * session bookkeeping on the device (through the SDK's FlurrySessionTask) and sends nothing
 * anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent sAgent = new FlurryAgent();

	/**
	 * Set once the first session start has initialised the agent.
	 */
	boolean initialized;
	private String mApiKey;
	private int mOpenSessions;

	/**
	 * Opens a session for context; pairs with onEndSession.
	 */
	public static void onStartSession(Context context, String apiKey) {
		sAgent.mApiKey = apiKey;
		new FlurrySessionTask(sAgent, context, true).run();
	}

	/**
	 * Closes the session opened for context.
	 */
	public static void onEndSession(Context context) {
		new FlurrySessionTask(sAgent, context, false).run();
	}

	/**
	 * Initialises the agent on the first session start.
	 */
	static void initialize(FlurryAgent agent, Context context) {
		agent.initialized = true;
		Log.i(TAG, "Agent started for " + context.getPackageName() + ", key " + agent.mApiKey);
	}

	/**
	 * Counts a session opening (start true) or closing.
	 */
	static void countSession(FlurryAgent agent, Context context, boolean start) {
		agent.mOpenSessions += start ? 1 : -1;
		Log.i(TAG, (start ? "Session started by " : "Session ended by ")
				+ context.getClass().getName() + ", open: " + agent.mOpenSessions);
	}
}

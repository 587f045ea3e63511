/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): keeps the open sessions
 * and the events it is given in memory, and logs them. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** API keys of the sessions started and not yet ended. */
	public static final List<String> sessions = new ArrayList<String>();

	/** Every event given, in order, as "name" or "name {params}". */
	public static final List<String> events = new ArrayList<String>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context ctx, String apiKey) {
		sessions.add(apiKey);
		Log.i(TAG, "session started: " + apiKey);
	}

	public static synchronized void onEndSession(Context ctx) {
		if (!sessions.isEmpty()) {
			sessions.remove(sessions.size() - 1);
		}
		Log.i(TAG, "session ended");
	}

	public static void logEvent(String event) {
		onEvent(event);
	}

	public static void onEvent(String event) {
		record(event);
	}

	public static void onEvent(String event, Map<String, String> params) {
		record(event + " " + params);
	}

	public static void endTimedEvent(String event) {
		record("end " + event);
	}

	private static synchronized void record(String event) {
		events.add(event);
		Log.i(TAG, "event: " + event);
	}
}

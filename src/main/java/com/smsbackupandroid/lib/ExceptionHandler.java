/*
 * Reports on construction, so callers create one and drop it.
 */
package com.smsbackupandroid.lib;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

/**
 * Reports an error where it is constructed: logs it under the tag and sends it as an analytics
 * event named after the tag.
 */
public class ExceptionHandler {

	public ExceptionHandler(Throwable error, String tag) {
		Log.e(tag, "Error", error);
		// String.valueOf gives the exception's class and message, or "null" for a null error.
		FlurryAgent.onEvent(tag, Collections.singletonMap("error", String.valueOf(error)));
	}
}

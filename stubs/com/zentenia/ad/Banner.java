/*
 * Stand-in for the interstitial ad wrapper: it loads and shows no ad, and only logs the calls.
 */
package com.zentenia.ad;

import android.app.Activity;
import android.util.Log;

public class Banner {

	private static final String TAG = "Banner";

	public static void loadBanner(Activity activity, int count, String adUnitId, boolean show) {
		Log.i(TAG, "load " + adUnitId);
	}

	public static void show(Activity activity) {
		Log.i(TAG, "show");
	}
}

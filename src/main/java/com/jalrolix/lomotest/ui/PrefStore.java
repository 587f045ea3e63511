/*
 * Reads and writes two integer display counters in the default shared preferences. The getters
 * return 0 when a key is absent or when reading throws, and hand any exception to
 * ExceptionHandler. The setters save with commit() and do not catch errors.
 */
package com.jalrolix.lomotest.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smsbackupandroid.lib.ExceptionHandler;

public class PrefStore {

	/**
	 * The stored key is the literal string; renaming it makes the counts read 0 again.
	 */
	private static final String CAMERAS_DISPLAYED = "CAMERAS_DISPLAYED_SECONDDDD";

	private static final String ONEMANDIALOG_DISPLAYED = "ONEMAN_DISPLAYED";

	private static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	static int getNumberOfNewDisplays(Context ctx) {
		int result = 0;
		try {
			result = getSharedPreferences(ctx).getInt(
					CAMERAS_DISPLAYED, 0);
		} catch (Exception e) {
			new ExceptionHandler(e, "Preferences");
		}
		return result;
	}

	static int getNumberOfOneManDisplays(Context ctx) {
		int result = 0;
		try {
			result = getSharedPreferences(ctx).getInt(
					ONEMANDIALOG_DISPLAYED, 0);
		} catch (Exception e) {
			new ExceptionHandler(e, "Preferences");
		}
		return result;
	}

	static void setNumberOfNewDisplays(Context ctx, int number) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx)
				.edit();
		editor.putInt(CAMERAS_DISPLAYED, number);
		editor.commit();
	}

	static void setNumberOfOneManDisplays(Context ctx, int number) {
		SharedPreferences.Editor editor = getSharedPreferences(ctx)
				.edit();
		editor.putInt(ONEMANDIALOG_DISPLAYED, number);
		editor.commit();
	}

	
}

/*
 * Wraps the default shared preferences, fetched anew on every call, the same store
 * GallerySplashActivity.addProductId writes directly.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public class SettingsHelper {

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		return prefs(ctx).getBoolean(key, def);
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		// commit writes synchronously before returning, so the value is stored by the next read.
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int def) {
		return prefs(ctx).getInt(key, def);
	}

	public static void setInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static String getString(Context ctx, String key, String def) {
		// Throws ClassCastException if the key holds a value of another type.
		return prefs(ctx).getString(key, def);
	}
}

/*
 * Reads the picture-size and keep-originals preferences through SettingsHelper and returns fixed
 * preview dimensions; each getter reads the preference anew, so width and height come from two
 * separate reads.
 */
package com.zentenia.camera;

import android.content.Context;

import com.smsbackupandroid.lib.SettingsHelper;

/**
 * The settings that SettingsActivity edits (res/xml/settings.xml): the size pictures are saved at,
 * "WIDTHxHEIGHT", and whether originals are kept. Previews render at a fixed smaller size.
 */
public class AppSettings {

	public static final String PICTURE_SIZE = "picture_size";
	public static final String KEEP_ORIGINALS = "keep_originals";
	private static final String DEFAULT_SIZE = "1600x1200";
	private static final int PREVIEW_WIDTH = 800;
	private static final int PREVIEW_HEIGHT = 600;

	private static int sizePart(Context ctx, int part) {
		String size = SettingsHelper.getString(ctx, PICTURE_SIZE, DEFAULT_SIZE);
		// For example, "1600x1200" splits into "1600" and "1200", and part 0 is the width, part 1
		// the height; a value without an x makes part 1 throw, and a non-number throws
		// NumberFormatException.
		return Integer.parseInt(size.split("x")[part]);
	}

	public static boolean isSaveOriginal(Context ctx) {
		return SettingsHelper.getBoolean(ctx, KEEP_ORIGINALS, true);
	}

	public static int getWidth(Context ctx) {
		return sizePart(ctx, 0);
	}

	public static int getHeight(Context ctx) {
		return sizePart(ctx, 1);
	}

	public static int getPreviewWidth(Context ctx) {
		return PREVIEW_WIDTH;
	}

	public static int getPreviewHeight(Context ctx) {
		return PREVIEW_HEIGHT;
	}
}

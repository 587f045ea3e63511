/*
 * Static helpers that decode and encode pictures as Bitmaps and report an analytics event through
 * FlurryAgent; the methods share no state and can be called in any order.
 */
package com.smsbackupandroid.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class Utils {

	/** Decodes the file as ARGB_8888; throws when it is no picture. */
	public static Bitmap loadBitmap(File file, boolean mutable) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Four bytes per pixel with full colour and alpha; a 1600x1200 picture takes 7,680,000
		// bytes.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inMutable = mutable;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// decodeFile returns null instead of throwing for an unreadable file, so this turns that
		// into an IOException and callers get a single failure path.
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	/** Writes the bitmap as a JPEG, at full quality when bestQuality is set, else at 90. */
	public static boolean saveBitmapJpeg(Bitmap bitmap, File file, boolean bestQuality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, bestQuality ? 100 : 90, out);
		} finally {
			out.close();
		}
	}

	public static void reportFlurryEvent(String event, String value) {
		FlurryAgent.onEvent(event, Collections.singletonMap("value", value));
	}
}

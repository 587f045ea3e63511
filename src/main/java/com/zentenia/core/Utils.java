/*
 * Static helpers for the app. They forward analytics and asset reads to the smsbackupandroid
 * library, convert dp to pixels and build unique picture paths under external storage. They also
 * ask the media scanner to index a saved JPEG and decode a downsampled picture. Path building
 * combines getFolderPath, a timestamp name and a process-wide counter.
 */
package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.smsbackupandroid.lib.AssetsAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

	/**
	 * Shared across threads; it keeps names made within the same second apart, so two calls in one
	 * second end in _1 and _2.
	 */
	private static final AtomicInteger fileCounter = new AtomicInteger();

	public static void reportFlurryEvent(String event, String value) {
		com.smsbackupandroid.lib.Utils.reportFlurryEvent(event, value);
	}

	public static int dpToPix(int dp, Context ctx) {
		// For example, 16 dp at density 2.625 is 42 pixels.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	public static String getStringAsset(Context ctx, String name) throws IOException {
		return AssetsAdapter.getAsset(ctx, name);
	}

	public static String getDateFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	public static String getFullFileName(String folder, String name, String ext) {
		return getFolderPath(folder) + "/" + name + "." + ext;
	}

	/** A new name in the folder on each call. */
	public static String getFullFileName(String folder, String ext) {
		return getFullFileName(folder, getDateFileName() + "_" + fileCounter.incrementAndGet(), ext);
	}

	/** The folder on external storage, created when missing; "" when it cannot be. */
	public static String getFolderPath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : "";
	}

	public static void addPhotoToGallery(Context ctx, String path) {
		MediaScannerConnection.scanFile(ctx, new String[] {path}, new String[] {"image/jpeg"}, null);
	}

	/**
	 * Decodes the picture sampled down by the largest power of two that keeps it at least w x h;
	 * null when it is no picture.
	 */
	public static Bitmap getThumbnailFromPath(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size into outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 4000x3000 file wanted at 900x900 passes at 2000 and 1500, then stops at 1000
		// and 750, so sample 2 decodes a 2000x1500 picture.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

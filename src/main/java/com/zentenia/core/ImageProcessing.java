/*
 * Renders one output JPEG from a list of photo paths on a new thread. processPictureAsync calls
 * onStart on the caller's thread. render then lays the photos into a canvas, wraps it as an Image
 * and runs each preset's processImage on it in list order. Finally it saves the result through the
 * smsbackupandroid Utils at quality 90. Success, or any Throwable, is posted to the main looper as
 * onSuccess or onFail.
 */
package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;
import com.jalrolix.lomotest.core.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders photos through a camera preset and a processing preset off the main thread: the photos
 * are fitted to width x height (square when the camera is, several composed one above or beside
 * the other as the camera says), the presets' filters are applied in turn and the result is
 * written as a JPEG. The callback hears of it on the main thread.
 */
public class ImageProcessing {

	private final Context context;
	private final Preset camera;
	private final Preset filter;
	private final String presetsJson;
	private final int width;
	private final int height;
	private final ProcessingCallback callback;
	/**
	 * Posting through this handler is what moves the callbacks from the worker thread to the main
	 * thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageProcessing(Context context, Preset camera, Preset filter, int width, int height,
			ProcessingCallback callback) {
		this(context, camera, filter, null, width, height, callback);
	}

	/** presetsJson, when given, names the presets to apply (Presets.convertToJSON). */
	public ImageProcessing(Context context, Preset camera, Preset filter, String presetsJson,
			int width, int height, ProcessingCallback callback) {
		// The application context is kept so that a long render does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.camera = camera;
		this.filter = filter;
		this.presetsJson = presetsJson;
		this.width = width;
		this.height = height;
		this.callback = callback;
	}

	public void processPictureAsync(final List<String> inputPaths, final String outputPath) {
		// onStart runs synchronously on the calling thread, before the worker starts.
		callback.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					render(inputPaths, outputPath);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(outputPath);
						}
					});
				} catch (final Throwable e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(e);
						}
					});
				}
			}
		}, "ImageProcessing").start();
	}

	private List<Preset> presets() throws Exception {
		List<Preset> presets = new ArrayList<Preset>();
		// Presets come from presetsJson when it is given; otherwise they are the camera preset
		// plus the optional filter. Layout always follows the camera preset.
		if (presetsJson != null) {
			Presets parsed = new PresetParser(FilterFactory.getInstance()).parse(presetsJson);
			// Camera presets go first, then processing presets, the same order convertToJSON
			// writes.
			presets.addAll(Arrays.asList(parsed.getCameraPresets()));
			presets.addAll(Arrays.asList(parsed.getProcessingPresets()));
		} else {
			presets.add(camera);
			if (filter != null) {
				presets.add(filter);
			}
		}
		return presets;
	}

	private void render(List<String> inputPaths, String outputPath) throws Exception {
		boolean square = camera.isSquare();
		boolean vertical = camera.isVertical();
		// A square camera makes the canvas height x height, so 800x600 becomes 600x600.
		int w = square ? height : width;
		int n = inputPaths.size();
		if (n == 0) {
			throw new FileNotFoundException("No photo to render");
		}
		Bitmap picture = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		for (int i = 0; i < n; i++) {
			// Integer division spreads the remainder: 3 photos in height 1000 get the rows 0-333,
			// 333-666 and 666-1000.
			Rect cell = vertical ? new Rect(0, i * height / n, w, (i + 1) * height / n)
					: new Rect(i * w / n, 0, (i + 1) * w / n, height);
			Bitmap photo = Utils.getThumbnailFromPath(inputPaths.get(i),
					cell.width(), cell.height());
			if (photo == null) {
				throw new FileNotFoundException("Cannot read " + inputPaths.get(i));
			}
			// centreCrop picks the source part, so the photo fills its cell without being
			// stretched.
			canvas.drawBitmap(photo, centreCrop(photo, cell.width(), cell.height()), cell, null);
			// Recycling frees each decoded photo's pixels before the next one is decoded.
			photo.recycle();
		}
		Image image = Image.fromBitmap(picture);
		for (Preset preset : presets()) {
			preset.processImage(image, context, square, outputPath);
		}
		if (!com.smsbackupandroid.lib.Utils.saveBitmapJpeg(image.toBitmap(), new File(outputPath), false)) {
			throw new IOException("Cannot write " + outputPath);
		}
	}

	/** The middle part of the photo with the cell's proportions. */
	private static Rect centreCrop(Bitmap photo, int w, int h) {
		int pw = photo.getWidth(), ph = photo.getHeight();
		// Compares aspect ratios by cross-multiplying in long, which avoids overflow. A 4000x3000
		// photo in a 600x600 cell has 4000*600 > 3000*600, so it is too wide and keeps a centred
		// 3000-wide strip from x 500 to 3500.
		if ((long) pw * h > (long) ph * w) {
			int cw = (int) ((long) ph * w / h);
			return new Rect((pw - cw) / 2, 0, (pw + cw) / 2, ph);
		}
		// Otherwise the photo is too tall: its full width is kept and its height is cut to pw*h/w
		// around the middle.
		int ch = (int) ((long) pw * h / w);
		return new Rect(0, (ph - ch) / 2, pw, (ph + ch) / 2);
	}
}

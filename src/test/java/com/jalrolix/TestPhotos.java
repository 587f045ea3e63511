/*
 * Writes synthetic JPEGs: the bitmap is filled with the top colour, then every row from h / 2 down
 * is painted the bottom colour, so for height 5 rows 2 to 4 are bottom; missing parent directories
 * are created, and the file is returned for chaining.
 */
package com.jalrolix;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/** Photos that tests make: the top half one colour, the bottom half another. */
public final class TestPhotos {

	private TestPhotos() {
	}

	public static File write(File file, int w, int h, int top, int bottom) throws Exception {
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(top);
		for (int y = h / 2; y < h; y++) {
			for (int x = 0; x < w; x++) {
				photo.setPixel(x, y, bottom);
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 is lossy, so colours read back are close to the written ones, not exact.
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	public static File redOverBlue(File file) throws Exception {
		// 80 by 60 gives 30 rows of red over 30 rows of blue.
		return write(file, 80, 60, Color.rgb(200, 40, 40), Color.rgb(40, 60, 200));
	}
}

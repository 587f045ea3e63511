/*
 * AsyncTask that repeats a TouchImageView crop at full resolution. The constructor takes a
 * snapshot of the framed area on the calling thread. doInBackground decodes the input, turns it
 * with the view's orientation matrix, cuts out the area scaled to the turned size and writes it as
 * a JPEG at quality 95.
 */
package com.zentenia.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Applies what a TouchImageView shows (its turns, mirrors and framed area) to the full-size input
 * file and writes the result as a JPEG to the output file; the result tells whether that worked.
 */
public class CropTask extends AsyncTask<Void, Void, Boolean> {

	private final TouchImageView view;
	private final RectF area;
	private final String inFile;
	private final String outFile;

	public CropTask(TouchImageView view, String inFile, String outFile) {
		this.view = view;
		// Read now rather than in the background, so later touches on the view do not change this
		// crop; the area is in shares, so it fits any resolution.
		this.area = view.getFramedArea();
		this.inFile = inFile;
		this.outFile = outFile;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Bitmap input = BitmapFactory.decodeFile(inFile);
			Matrix orientation = view.getOrientation(input.getWidth(), input.getHeight());
			Bitmap turned = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), orientation, true);
			int w = turned.getWidth(), h = turned.getHeight();
			// For example, an area from 0.1 to 0.9 across a 3000-pixel turned width gives left 300
			// and width 2700 - 300 = 2400; the clamps keep rounding inside the bitmap.
			int left = Math.max(0, Math.round(area.left * w)), top = Math.max(0, Math.round(area.top * h));
			Bitmap cropped = Bitmap.createBitmap(turned, left, top,
					Math.min(w, Math.round(area.right * w)) - left, Math.min(h, Math.round(area.bottom * h)) - top);
			FileOutputStream out = new FileOutputStream(outFile);
			boolean written = cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return written;
		} catch (Exception e) {
			Log.e("CropTask", "Cannot crop " + inFile, e);
			return false;
		}
	}
}

/*
 * Listener for ImageProcessing; implementers must provide all six methods, while ImageProcessing
 * reports only through onStart, onSuccess and onFail.
 */
package com.zentenia.core;

import android.graphics.Bitmap;

/**
 * What ImageProcessing tells on the main thread: onStart, then onSuccess with the written file or
 * onFail with the error.
 */
public interface ProcessingCallback {
	void onStart();

	void onSuccess(String resultFileName);

	void onFail(Throwable error);

	void onBitmapCreated(Bitmap bitmap);

	void onBitmapCreated(Image2 image);

	void onBitmapCreatedOpenCV();
}

/*
 * Receives start, success, failure and processed-image notifications from image processing.
 */
package com.jalrolix.lomotest.ui;

import com.jalrolix.lomotest.core.Image;

public interface ProcessingCallback {

	  void onStart();
	  void onSuccess();
	  void onFail(Throwable error);
	  void onBitmapCreated(Image processedImage);
	  
}

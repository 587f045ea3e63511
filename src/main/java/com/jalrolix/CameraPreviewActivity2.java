/*
 * Opens the camera preview with the camera and processing picked in the lists. The parent's
 * onCreate queues showFirstFragment, which here adds CameraPreviewFragment in place of the home
 * screen; the intent's positions go into the parent's static fields after that.
 */
package com.jalrolix;

import android.os.Bundle;

/**
 * The older screens' camera preview: takes the camera and the processing position from its intent
 * and shows CameraPreviewFragment, which goes on to ChooseProcessingFragment. As the main screen
 * does, it takes the buy dialog's answer to the store.
 */
public class CameraPreviewActivity2 extends GallerySplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int camera = CameraListActivity.getPosition(getIntent());
		int processing = ProcessingListActivity.getPosition(getIntent());
		// A negative camera position falls back to 0; a negative processing position leaves the
		// shared field and the saved last-used processing as they were.
		GallerySplashActivity.cameraPosition = camera >= 0 ? camera : 0;
		if (processing >= 0) {
			GallerySplashActivity.processingPosition = processing;
			ChooseProcessingFragment.setLastUsedProcessing(this, processing);
		}
	}

	@Override
	protected void showFirstFragment() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.containerAllFragment, new CameraPreviewFragment(), CameraPreviewFragment.FRAGMENT_TAG)
				.commit();
	}
}

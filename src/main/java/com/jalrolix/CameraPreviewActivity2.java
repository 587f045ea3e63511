package com.jalrolix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * The older screens' camera preview: takes the camera and the processing position from its intent
 * and shows CameraPreviewFragment, which goes on to ChooseProcessingFragment.
 */
public class CameraPreviewActivity2 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int camera = CameraListActivity.getPosition(getIntent());
		int processing = ProcessingListActivity.getPosition(getIntent());
		GallerySplashActivity.cameraPosition = camera >= 0 ? camera : 0;
		if (processing >= 0) {
			GallerySplashActivity.processingPosition = processing;
			ChooseProcessingFragment.setLastUsedProcessing(this, processing);
		}
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.containerAllFragment);
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.containerAllFragment, new CameraPreviewFragment(), CameraPreviewFragment.FRAGMENT_TAG)
					.commit();
		}
	}
}

/*
 * Shows the description text and picture for one camera preset as a dialog that closes when it is
 * tapped. The preset index comes from the intent extra keyed by
 * CameraListFragment.INTENT_PARAM_CAMERA_PRESET_ID, defaulting to 0. It indexes the shared preset
 * list returned by CameraListFragment.getPresets.
 */
package com.jalrolix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.lomotest.Preset;
import com.zentenia.core.Presets;

public class CameraDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_description2);
		Intent intent = getIntent();
		Presets presets = CameraListFragment.getPresets(this, false);
		Preset[] cameras = presets.getCameraPresets();
		int cameraPresetID = intent.getIntExtra(CameraListFragment.INTENT_PARAM_CAMERA_PRESET_ID, 0);
		Preset camera = cameras[cameraPresetID];
		ImageView descriptionText = (ImageView) findViewById(R.id.camera_description_text);
		ImageView descriptionImage = (ImageView) findViewById(R.id.camera_description_img);
		Resources res = getResources();
		String packageName = getPackageName();
		// Drawable ids are found by the resource names the preset carries, within this app's
		// package; getIdentifier returns 0 when no such drawable exists.
		descriptionText.setImageResource(res.getIdentifier(camera.getDescriptionTextResourceName(), "drawable", packageName));
		descriptionImage.setImageResource(res.getIdentifier(camera.getDescriptionImgResourceName(), "drawable", packageName));
		View dialog = findViewById(R.id.cameraDescriptionDialog);
		dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraDescriptionActivity.this.finish();
				
			}
		});
		
		
	}

	
}

/*
 * Camera fragment that opens the camera on resume and releases it on pause. It picks the supported
 * picture size nearest getWantedWidth x getWantedHeight and applies the chosen flash mode. Each
 * shot goes through the shutter and post-photo callbacks, is written to getOriginalFileName() and
 * joins selectedImages, as do gallery picks that cropping() does not take. addImage calls
 * startNextActivity once getShotsNumber() is reached. onCreateView builds the SurfaceView and
 * every button listener, and the SurfaceHolder callback attaches the preview when the surface
 * appears after the camera.
 */
package com.zentenia.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zentenia.core.ActionCallback;
import com.zentenia.ui.GatesAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview screen: the camera's picture in the preview container, a shutter that saves
 * each shot as a JPEG at getOriginalFileName(), a gallery pick, flash, shutter sound and camera
 * switch. Once getShotsNumber() pictures are taken or picked, startNextActivity() is called.
 */
public abstract class BaseCameraPreviewActivity extends Fragment implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";
	/**
	 * Kept as 1, 2, 3 in this order, because the flash buttons in onCreateView are numbered upward
	 * from FLASH_AUTO.
	 */
	public static final int FLASH_AUTO = 1;
	public static final int FLASH_ON = 2;
	public static final int FLASH_OFF = 3;
	/**
	 * Matched in onActivityResult to recognise the gallery pick's result.
	 */
	protected static final int REQUEST_GALLERY = 7001;

	/**
	 * Only added to within this class; getSelectedImages hands out this same list, not a copy.
	 */
	private final List<Uri> selectedImages = new ArrayList<Uri>();
	private Camera camera;
	/**
	 * Index passed to Camera.open; the rotate button cycles it through the device's cameras.
	 */
	private int cameraId = 0;
	private int flashMode = FLASH_AUTO;
	private boolean soundOn = true;
	/**
	 * Set in onCreateView and read by openCamera, so the view must exist before onResume, which
	 * the fragment lifecycle provides.
	 */
	private SurfaceHolder holder;
	private ImageButton flashButton;

	protected abstract void startNextActivity();
	protected abstract boolean isSquare();
	protected abstract int getPicturesCount();
	protected abstract boolean isVertical();
	public abstract ImageButton getPhotoButton(View v);
	public abstract ImageButton getGalleryButton(View v);
	public abstract ImageButton getTurnOffSoundButton(View v);
	public abstract ImageButton getTurnOnSoundButton(View v);
	public abstract ImageButton getChangeFlashSettingsButton(View v);
	public abstract Button getTurnOffFlashButton(View v);
	public abstract Button getTurnOnFlashButton(View v);
	public abstract Button getAutoFlashButton(View v);
	public abstract LinearLayout getFlashSelectPanel(View v);
	public abstract ImageButton getRotateCameraButton(View v);
	protected abstract GatesAnimator getGatesAnimator();
	public abstract int getLayoutLandscape();
	public abstract int getLayoutPortrait();
	protected abstract int getWantedWidth();
	protected abstract int getWantedHeight();
	protected abstract ActionCallback<byte[]> getPostPhotoCallback();
	protected abstract ActionCallback<byte[]> getShutterCallback();
	public abstract int getTopControlsParent();
	public abstract int getTopOverlayFrame();
	protected abstract ViewGroup getPreviewContainer(View v);
	public abstract int getFlashImageResource(int flashMode);
	protected abstract String getOriginalFileName();
	protected abstract int getShotsNumber();
	public abstract void startCropActivity();
	/** Whether a picked picture goes to cropping first; when it does, it is not added here. */
	public abstract boolean cropping(Uri uri);

	protected List<Uri> getSelectedImages() {
		return selectedImages;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is chosen by orientation each time the view is created.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		View v = inflater.inflate(landscape ? getLayoutLandscape() : getLayoutPortrait(), container, false);
		SurfaceView preview = new SurfaceView(getActivity());
		// Index 0 draws the preview first, behind any overlays already in the container.
		getPreviewContainer(v).addView(preview, 0);
		holder = preview.getHolder();
		holder.addCallback(this);

		getPhotoButton(v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePicture();
			}
		});
		getGalleryButton(v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			}
		});

		final View soundOff = getTurnOffSoundButton(v), soundOnButton = getTurnOnSoundButton(v);
		View.OnClickListener sound = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each sound button shows the action it offers: while sound is on only the
				// turn-off button is visible, and the other way round.
				soundOn = view == soundOnButton;
				soundOff.setVisibility(soundOn ? View.VISIBLE : View.GONE);
				soundOnButton.setVisibility(soundOn ? View.GONE : View.VISIBLE);
			}
		};
		soundOff.setOnClickListener(sound);
		soundOnButton.setOnClickListener(sound);
		// Starts out matching soundOn = true.
		soundOnButton.setVisibility(View.GONE);

		final LinearLayout panel = getFlashSelectPanel(v);
		panel.setVisibility(View.GONE);
		flashButton = getChangeFlashSettingsButton(v);
		// The icon starts out showing FLASH_AUTO, the initial flashMode.
		flashButton.setImageResource(getFlashImageResource(flashMode));
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		Button[] flashButtons = {getAutoFlashButton(v), getTurnOnFlashButton(v), getTurnOffFlashButton(v)};
		for (int i = 0; i < flashButtons.length; i++) {
			// For example, the third button (i = 2) sets FLASH_AUTO + 2 = FLASH_OFF.
			final int mode = FLASH_AUTO + i;
			flashButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setFlashMode(mode);
					panel.setVisibility(View.GONE);
				}
			});
		}

		getRotateCameraButton(v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wraps to 0 after the last camera, so with 2 cameras the index goes 0, 1, 0;
				// Math.max keeps the divisor at least 1 when no camera is reported. The held
				// camera is released before the next Camera.open.
				cameraId = (cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
				releaseCamera();
				openCamera();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reopens the camera freed in onPause, keeping the current cameraId and
		// flashMode.
		openCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void openCamera() {
		try {
			// Any failure here, such as a camera held by another app, is only logged and the
			// screen shows no preview.
			camera = Camera.open(cameraId);
			Camera.Parameters params = camera.getParameters();
			Camera.Size best = null;
			for (Camera.Size size : params.getSupportedPictureSizes()) {
				// The comparison is strict, so of two equally close sizes the first listed is
				// kept.
				if (best == null || distance(size) < distance(best)) {
					best = size;
				}
			}
			if (best != null) {
				params.setPictureSize(best.width, best.height);
			}
			camera.setParameters(params);
			applyFlashMode();
			// When the surface is not ready yet, surfaceCreated attaches it later.
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				camera.setPreviewDisplay(holder);
			}
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Cannot open camera " + cameraId, e);
		}
	}

	private int distance(Camera.Size size) {
		// Sum of the width and height gaps: when 1600x1200 is wanted, 1920x1080 scores 320 + 120 =
		// 440 and 1280x960 scores 320 + 240 = 560, so 1920x1080 wins.
		return Math.abs(size.width - getWantedWidth()) + Math.abs(size.height - getWantedHeight());
	}

	private void releaseCamera() {
		if (camera != null) {
			// Nulling camera makes takePicture and applyFlashMode do nothing and makes a second
			// release harmless.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setFlashMode(int mode) {
		flashMode = mode;
		flashButton.setImageResource(getFlashImageResource(mode));
		applyFlashMode();
	}

	private void applyFlashMode() {
		// Before the camera opens, only flashMode is stored; openCamera applies it later.
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		// Any value other than ON or OFF means auto.
		params.setFlashMode(flashMode == FLASH_ON ? Camera.Parameters.FLASH_MODE_ON
				: flashMode == FLASH_OFF ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_AUTO);
		camera.setParameters(params);
	}

	private void takePicture() {
		if (camera == null) {
			return;
		}
		// The raw-data callback is null; only the JPEG bytes arrive, through the third argument.
		camera.enableShutterSound(soundOn);
		camera.takePicture(new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
				if (getShutterCallback() != null) {
					getShutterCallback().onAction(null);
				}
			}
		}, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				onPhoto(data);
			}
		});
	}

	private void onPhoto(byte[] data) {
		// The post-photo callback sees the JPEG bytes before they are written, even if the write
		// then fails.
		if (getPostPhotoCallback() != null) {
			getPostPhotoCallback().onAction(data);
		}
		File file = new File(getOriginalFileName());
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "Cannot save " + file, e);
			return;
		}
		// The camera stops its preview after takePicture, so it is restarted here unless the
		// camera was released in the meantime.
		if (camera != null) {
			camera.startPreview();
		}
		addImage(Uri.fromFile(file));
	}

	private void addImage(Uri uri) {
		selectedImages.add(uri);
		// The test is >=, so shots taken after the limit call startNextActivity again.
		if (selectedImages.size() >= getShotsNumber()) {
			startNextActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a Uri is added, and only when cropping returns false
		// for it.
		if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null && !cropping(data.getData())) {
			addImage(data.getData());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// Attaches the preview to the new surface when the camera opened before the surface
			// existed.
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot show the preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	/**
	 * Nothing is needed here; releaseCamera in onPause stops the preview.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}

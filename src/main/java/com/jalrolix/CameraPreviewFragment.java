/*
 * Supplies the app-specific parts of the shared camera preview screen: layouts, button views,
 * flash icons, file naming, and the size, shape and shot count of the selected camera preset. The
 * preset index is copied from GallerySplashActivity.cameraPosition in onCreate before the base
 * class runs, and every preset query indexes the shared preset list with it. When shooting is
 * done, the base class calls startNextActivity. That method may delete earlier originals, then
 * moves the selected image URIs into the activity's shared list and swaps in
 * ChooseProcessingFragment. The crop, shutter and post-photo hooks and the gates animator are left
 * empty or null.
 */
package com.jalrolix;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.smsbackupandroid.lib.ExceptionHandler;
import com.zentenia.ad.Banner;
import com.zentenia.camera.AppSettings;
import com.zentenia.camera.BaseCameraPreviewActivity;
import com.zentenia.core.ActionCallback;
import com.zentenia.core.Utils;
import com.zentenia.ui.GatesAnimator;

import java.io.File;

public class CameraPreviewFragment extends BaseCameraPreviewActivity {
	private static final String LOG_TAG = "CameraPreviewActivity2";
	private static String folderName;
	private int cameraPosition = 0;
	private int shotsNumber = 0;
	public static final String FRAGMENT_TAG = "CameraPreviewFragment";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so any preset query made during base setup already uses the
		// chosen camera instead of 0.
		cameraPosition = GallerySplashActivity.cameraPosition;
		super.onCreate(savedInstanceState);
		// Static, so getOriginalFileName uses the folder name from the most recently created
		// fragment.
		folderName = getString(R.string.photoFolder);
		// The shot count is fixed at creation from the preset's picture count and is what
		// getShotsNumber returns.
		shotsNumber = getPicturesCount();
		Log.d(LOG_TAG, "camera position: " + cameraPosition);
		// Starts loading an interstitial ad with the app's interstitial unit id.
		Banner.loadBanner(getActivity(),1,getString(R.string.adUnitIdInterstitial),false);
	}

	@Override
	protected void startNextActivity() {
		// Original names from the previous round are dropped before the new selection is copied
		// in.
		GallerySplashActivity.originalFileNames.clear();
		try {
			if (getActivity() != null){
				// When originals are not kept, each previous image URI that managedQuery cannot
				// resolve in the media store is deleted from disk by its path. Any failure is
				// reported and the hand-off still goes on.
				if (!AppSettings.isSaveOriginal(getActivity())){
					if(!GallerySplashActivity.imgUris.isEmpty()){
						String [] proj={MediaStore.Images.Media.DATA};
						// Originals not known to the media store are deleted
						for (Parcelable uri : GallerySplashActivity.imgUris){
							if (getActivity().managedQuery( (Uri) uri, proj, null, null, null ) == null) {
								File file = new File(((Uri) uri).getPath());
								file.delete();
							}
						}
					}
				}
			}
		} catch (Exception e){
			new ExceptionHandler(e, "DeleteOriginalFilesError");
		}
		// Replaces the shared URI list with the base class's selected images, then clears the base
		// list so the next round starts empty.
		GallerySplashActivity.imgUris.clear();
		for (Uri uri : getSelectedImages()){
			GallerySplashActivity.imgUris.add(uri);
		}
		getSelectedImages().clear();
		ChooseProcessingFragment chooseProcessingFragment = new ChooseProcessingFragment();
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.containerAllFragment, chooseProcessingFragment, "ChooseProcessingFragment");
		transaction.addToBackStack(null);	
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected boolean isSquare() {
		// Throws if cameraPosition falls outside the preset array.
		return CameraListFragment.getPresets(getActivity(), false).getCameraPresets()[cameraPosition].isSquare();
	}

	@Override
	protected int getPicturesCount() {
		return CameraListFragment.getPresets(getActivity(), false).getCameraPresets()[cameraPosition].getPicturesCount();
	}

	@Override
	protected boolean isVertical() {
		return CameraListFragment.getPresets(getActivity(), false).getCameraPresets()[cameraPosition].isVertical();
	}

	@Override
	public ImageButton getPhotoButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_photo);
	}

	@Override
	public ImageButton getGalleryButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_gallery);
	}

	@Override
	public ImageButton getTurnOffSoundButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_turn_off_sound);
	}

	@Override
	public ImageButton getTurnOnSoundButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_turn_on_sound);
	}

	@Override
	public ImageButton getChangeFlashSettingsButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_change_flash_settings);
	}

	@Override
	public Button getTurnOffFlashButton(View v) {
		return (Button) v.findViewById(R.id.btn_turn_flash_off);
	}

	@Override
	public Button getTurnOnFlashButton(View v) {
		return (Button) v.findViewById(R.id.btn_turn_flash_on);
	}

	@Override
	public Button getAutoFlashButton(View v) {
		return (Button) v.findViewById(R.id.btn_turn_flash_auto);
	}

	@Override
	public LinearLayout getFlashSelectPanel(View v) {
		return (LinearLayout) v.findViewById(R.id.flash_select_pane);
	}

	@Override
	public ImageButton getRotateCameraButton(View v) {
		return (ImageButton) v.findViewById(R.id.btn_rotate_camera);
	}

	@Override
	protected GatesAnimator getGatesAnimator() {
		return null;
	}

	@Override
	public int getLayoutLandscape() {
		return R.layout.camera_preview2;
	}

	@Override
	public int getLayoutPortrait() {
		return R.layout.camera_preview2;
	}
	
	@Override
	protected int getWantedWidth(){
		return AppSettings.getWidth(getActivity());
	}
	
	@Override
	protected int getWantedHeight(){
		return AppSettings.getHeight(getActivity());
	}

	@Override
	protected ActionCallback<byte[]> getPostPhotoCallback() {
		return null;
	}

	@Override
	protected ActionCallback<byte[]> getShutterCallback() {
		return null;
	}

	@Override
	public int getTopControlsParent() {
		return R.id.top_controls_parent;
	}

	@Override
	public int getTopOverlayFrame() {
		return R.id.top_overlay_frame;
	}

	@Override
	protected ViewGroup getPreviewContainer(View v) {
		return (ViewGroup) v.findViewById(R.id.preview_container);
	}

	@Override
	public int getFlashImageResource(int flashMode) {
		// Any mode other than on and off shows the "auto" icon.
		switch (flashMode){
		case FLASH_ON:
			return R.drawable.step3_flash_on;
		case FLASH_OFF:
			return R.drawable.step3_flash_off;
		default:
			return R.drawable.step3_flash_auto;
		}
	}

	@Override
	protected String getOriginalFileName() {
    	// A date-based name in the app's photo folder with a jpeg extension.
    	return Utils.getFullFileName(folderName, Utils.getDateFileName(), "jpeg");
	}

	@Override
	protected int getShotsNumber() {
		return shotsNumber;
	}

	@Override
	public void startCropActivity() {}

	@Override
	public boolean cropping(Uri tempUri) {
		return false;
	}
	
}

/*
 * Shows the start screen. Its take-photo button replaces this screen with CameraListFragment and
 * shows the shared pager, while its gallery button only reports an analytics event. Each start
 * opens a Flurry session, which onStop closes, and hides the gallery button when the app's photo
 * folder on external storage is missing or empty.
 */
package com.jalrolix;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.zentenia.core.Utils;

import java.io.File;

public class GallerySplashFragment extends Fragment{
	public static final String FRAGMENT_TAG = "GallerySplashFragment";
	private String eventId = "splash";
	private View rootView;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurryApiKey));
		// The null checks cover a start with no view yet and a layout without the gallery button.
		if (rootView != null){
			View btnOpenGallery = rootView.findViewById(R.id.btnOpenGallery);
			if (btnOpenGallery != null){
				btnOpenGallery.setVisibility(isGalleryEmpty() ? View.GONE : View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_gallery_splash_screen, container, false);
		
        rootView.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
	
			@Override
	        public void onClick(View v) {
	        	try {
		        	Utils.reportFlurryEvent(eventId, "onTakePhotoClick");
		        	CameraListFragment cameraListFragment = new CameraListFragment();
		    		FragmentManager manager = getFragmentManager();
		    		FragmentTransaction transaction = manager.beginTransaction();
		    		transaction.replace(R.id.containerAllFragment, cameraListFragment, CameraListFragment.FRAGMENT_TAG);
		    		// Added to the back stack so Back returns to this splash screen.
		    		transaction.addToBackStack(null);	
		    		transaction.commitAllowingStateLoss();
		    		GallerySplashActivity.pager.setVisibility(View.VISIBLE);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		new ExceptionHandler(e, "TakePhotoClickError");
	        	}
	   
	        }    
		});
        
        
		rootView.findViewById(R.id.btnOpenGallery).setOnClickListener(new View.OnClickListener() {
	
			@Override
	        public void onClick(View v) {
	        	// No navigation happens here; the tap is only logged.
	        	Utils.reportFlurryEvent(eventId, "onGalleryClick");
	        }    
		});

		return rootView;
	}
	
    public String getPath(){

    	// A fixed folder under the external storage root, with a trailing slash.
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaLomoHD/";
    }
    
    /**
     * Counts as empty when the folder does not exist, listFiles returns null or the folder holds
     * no entries. Any exception is reported and also counts as empty, which hides the gallery
     * button.
     */
    public boolean isGalleryEmpty(){
    	try {
	    	String strDirectory = getPath();
	    	File sdRoot = new File(strDirectory);
			if (!sdRoot.exists()) return true;
			File[] files = sdRoot.listFiles();
			return files == null || files.length <= 0 ;
    	} catch (Exception e) {
    		e.printStackTrace();
    		new ExceptionHandler(e, "isGalleryEmptyError");
    		return true;
    	}
    }
    
	public boolean isShowingAds(){
    	return true;
    }

}

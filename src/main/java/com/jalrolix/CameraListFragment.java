/*
 * Hosts the camera chooser screen, with a row of page dots (one per camera preset) and buttons for
 * the privacy policy, consent withdrawal, preset info, settings and shooting. It also owns the
 * process-wide preset cache that other screens read through getPresets, plus static helpers that
 * put and get camera position, processing position and photo-source extras on intents. The page
 * dots live in a static array, so indicateCurrentPage can be called without an instance once a
 * view exists. While the fragment is resumed, a handler loop re-checks consent every five seconds
 * to show or hide the withdraw button.
 */
package com.jalrolix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.jalrolix.lomotest.FilterFactory;
import com.zentenia.core.PresetParser;
import com.zentenia.core.Presets;
import com.zentenia.core.Utils;
import com.zentenia.ui.SettingsActivity;
import com.zentenia.util.Consent;

public class CameraListFragment extends Fragment{
	/**
	 * Static so indicateCurrentPage can reach it; it is rebuilt on each onCreateView, so it refers
	 * to the dots of the most recently created view.
	 */
	private static ImageView[] dots;
    public static final String INTENT_PARAM_URIS = "uris";
    public static final String INTENT_PARAM_CAMERA_PRESET_ID = "cameraPresetID";
    private static final String CAMERA_POSITION = "camera_position";
    private static final String PROCESSING_POSITION = "processing_position";
    private static final String FROM_CAMERA = "from_camera";
    public static final String PACK_CAMERAS_ID = "all_cameras";
    /**
     * Parsed once from the preset.json asset and shared by every caller of getPresets.
     */
    private static Presets presets;
    public static final String FRAGMENT_TAG = "CameraListFragment";
    private ImageButton btnPrivacyPolicy;
    private View rootView;
    private View btnWithdrawConsent;
    /**
     * Per instance: only the first onStart of this fragment object can count a promo display.
     */
    private boolean isFirstTime = true;
    
    long startTime = 0;

    Handler timerHandler = new Handler();
    /**
     * Refreshes the withdraw button, then re-posts itself 5000 ms later, so it keeps running until
     * removed in onPause.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
        	updateWithdrawContainer();
            timerHandler.postDelayed(this, 5000);
        }
    };

	public CameraListFragment() {
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_list_landscape, container, false);
        btnPrivacyPolicy = ((ImageButton)rootView.findViewById(R.id.btnPrivacyPolicy));
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("MoreGooglePlay");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
			}
		});
        btnWithdrawConsent = rootView.findViewById(R.id.btnWithdrawConsent);
        btnWithdrawConsent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Consent.showWithdrawConsentDialog(getActivity());
			}
		});
		//Create page indicator
        int number_of_pages = getPresets(getActivity(), false).getCameraPresets().length;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int spacing_h = Utils.dpToPix(7, getActivity());
        int spacing_b = Utils.dpToPix(10, getActivity());
        lp.setMargins(spacing_h, 0, spacing_h, spacing_b);
        
        LinearLayout container_view = (LinearLayout)rootView.findViewById(R.id.camera_paging);
        dots = new ImageView[number_of_pages];
        
        for (int i = 0; i < number_of_pages; i++) {
        	dots[i] = new ImageView(getActivity());
        	dots[i].setImageResource(R.drawable.dot);
        	dots[i].setLayoutParams(lp);
        	container_view.addView(dots[i]);
		}
        
        indicateCurrentPage(GallerySplashActivity.cameraPosition, number_of_pages);
        
        rootView.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCameraDescription();
				
			}
		});
        rootView.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	startSettingsActivity();
				
			}
		});
        rootView.findViewById(R.id.btn_shoot).setOnClickListener(new View.OnClickListener() {
			
			public CameraPreviewFragment cameraPreviewFragment;

			@Override
			public void onClick(View v) {
				try{
				cameraPreviewFragment = new CameraPreviewFragment();
				FragmentManager manager = getFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.containerAllFragment, cameraPreviewFragment, CameraPreviewFragment.FRAGMENT_TAG);
				transaction.addToBackStack(null);	
				transaction.commitAllowingStateLoss();
				// The pager is hidden while the preview shows; onStart makes it visible again when
				// this list starts again.
				GallerySplashActivity.pager.setVisibility(View.GONE);
				GallerySplashActivity.setLastUsedCamera(getActivity(), GallerySplashActivity.cameraPosition);
				}  catch (Exception e) {
					e.printStackTrace();
					new ExceptionHandler(e, "BtnShootClickError");
				}				
			}
		});

        // Sets the button state once right away, then starts the five-second refresh loop.
        updateWithdrawContainer();
        timerHandler.postDelayed(timerRunnable, 0);
	    return rootView;
	}
	
	/**
	 * Visible only while Consent.isConsentEEA returns true for the host activity.
	 */
	private void updateWithdrawContainer(){
		if (Consent.isConsentEEA(getActivity())){
			btnWithdrawConsent.setVisibility(View.VISIBLE);
		} else {
			btnWithdrawConsent.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
        GallerySplashActivity.pager.setVisibility(View.VISIBLE);
		// The promo check runs on a start only when the show_promo resource flag is true.
		if (getResources().getBoolean(R.bool.show_promo)){
			showPromo();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		timerHandler.removeCallbacks(timerRunnable);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Removing first ensures that only one copy of the loop stays queued when it was already
		// posted from onCreateView.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	

	private void showCameraDescription() {
		Intent intent = new Intent(getActivity(), CameraDescriptionActivity.class);
		intent.putExtra(INTENT_PARAM_CAMERA_PRESET_ID, GallerySplashActivity.cameraPosition);
		startActivity(intent);
		
	}

	/**
	 * Returns the cached presets, parsing the preset.json asset on first use with a parser built
	 * on the FilterFactory instance. If reading or parsing throws, the error is reported, the
	 * cache stays null, null is returned and the next call tries again.
	 */
	public static Presets getPresets(Context context, boolean reloadFlag){
    	if (presets == null){
			String data;
			try {
				data = Utils.getStringAsset(context, "preset.json");	
				PresetParser parser = new PresetParser(FilterFactory.getInstance());
				presets = parser.parse(data);
			} catch (Exception e) {
				e.printStackTrace();
				new ExceptionHandler(e, "PresetParsing");
			}
        }
    	return presets;
    }
    
    /**
     * Counts a promo display only on this instance's first onStart, when the stored count is
     * exactly 2 and the promo was never clicked; the count is then lowered to 1 and saved. Every
     * call clears isFirstTime.
     */
    private void showPromo(){
    	boolean isClicked = SettingsHelper.getBoolean(getActivity(),PromoActivity.getClickedPropertyName(),false);
    	int displaysNumber = MarketingHelper.getPromoDisplaysNumber(getActivity(),isFirstTime);
    	Log.d("test", displaysNumber + ";" + isFirstTime + ";" + isClicked );
		if (isFirstTime && displaysNumber == 2 && !isClicked){
			Log.d("test", "show promo");
			displaysNumber--;
			MarketingHelper.setPromoDisplaysNumber(getActivity(), displaysNumber);
		    Log.d("test", displaysNumber + ";" + isFirstTime + ";" + isClicked );

		}
		isFirstTime = false;
    }
    
    /**
     * Resets every dot to the plain image, then marks the dot at currentPosition modulo
     * numberOfPages as active; for example, position 7 with 5 pages marks dot 2. It returns early
     * before any view exists, and any exception, such as numberOfPages exceeding the dot array, is
     * reported rather than thrown.
     */
    public static void indicateCurrentPage(int currentPosition, int numberOfPages){
    	try{
	    	if (dots == null) return;
	    	for (int i = 0; i < numberOfPages; i++) {
				dots[i].setImageResource(R.drawable.dot);
			}
	    	dots[currentPosition%numberOfPages].setImageResource(R.drawable.dot_active);
    	} catch (Exception e){
    		e.printStackTrace();
    		new ExceptionHandler(e, "IndicateCurrentPageError");
    	}
    }
    
    public static void setPosition(Intent intent, int pos){
    	intent.putExtra(CAMERA_POSITION, pos);
    }
    
    /**
     * Returns -1 when the intent carries no camera position.
     */
    public static int getPosition(Intent intent){
    	return intent.getIntExtra(CAMERA_POSITION, -1);
    }
    
    public static void setProcessingPosition(Intent intent, int pos){
    	intent.putExtra(PROCESSING_POSITION, pos);
    }
    
    public static int getProcessingPosition(Intent intent){
    	return intent.getIntExtra(PROCESSING_POSITION, -1);
    }
    
    public static void setPhotoSource(Intent intent, boolean isFromCamera){
    	intent.putExtra(FROM_CAMERA, isFromCamera);
    }
    
    /**
     * Defaults to true, so an intent without the extra is treated as a camera photo.
     */
    public static boolean isCameraSource(Intent intent){
    	return intent.getBooleanExtra(FROM_CAMERA, true);
    }
    
    private void startSettingsActivity() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }
    
}

/*
 * Shows the splash screen while bundled assets are copied in the background, then opens
 * GallerySplashActivity and closes itself. A static initializer loads OpenCV and the native
 * "processing" library once per process and keeps the outcome in two static flags, which onStart
 * reports to Flurry and stores in settings. When the "retro" workflow is configured, onCreate also
 * turns retro preset files left in external storage into recorded product ids. The remaining
 * overrides give BaseSplashActivity its layouts, drawables, purchase ids and ad rules.
 */
package com.jalrolix;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.core.CopyAssetsAsyncTask;
import com.zentenia.core.Utils;
import com.zentenia.core.opnecv.OpenCVLoader;
import com.zentenia.ui.BaseSplashActivity;

import java.io.File;

public class SplashActivity extends BaseSplashActivity {

	private static final int[] splashResources = { R.drawable.splash1 };
	
	private static boolean openCVLoaderStatus = false;
	private static boolean processingStatus = false;
	
	static {
		// If initDebug throws, the error is reported and openCVLoaderStatus keeps its default of
		// false, so onStart reports it as an ERROR.
		try {
			if (!OpenCVLoader.initDebug()) {
				// Handle initialization error
				openCVLoaderStatus = false;
			} else {
				openCVLoaderStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "InitOpenCVError");
		}
		
		// Catches Error rather than Exception because a native library that cannot be loaded
		// raises an UnsatisfiedLinkError.
		try {		
			System.loadLibrary("processing");
			processingStatus = true;
		} catch (Error e) {
			e.printStackTrace();
			new ExceptionHandler(e, "LoadLibrary");
			processingStatus = false;
		}
	}
	
	@Override
	protected boolean isFullVersion() {
		// Any package name containing "full", such as one ending in ".full", counts as the full
		// version.
		return getPackageName().contains("full");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.logEvent("Splash");
		// Navigation is done here, after the copy has finished, so the gallery never opens before
		// the assets exist; the Boolean result is reported but does not change the outcome.
		CopyAssetsAsyncTask copyAssetsAsyncTask = new CopyAssetsAsyncTask(getApplicationContext()) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				FlurryAgent.endTimedEvent("Splash");
				Utils.reportFlurryEvent("CopyAssetsResult", result.toString());
				
				Intent mainIntent = new Intent(SplashActivity.this, GallerySplashActivity.class);
				startActivity(mainIntent);
	            
				SplashActivity.this.finish();
			}
		};		
		// The copy runs in the background, so the retro preset check below goes ahead on the UI
		// thread before the copy finishes.
		copyAssetsAsyncTask.execute("", "sd", "sd/square", "drawable");
		
		if (getResources().getString(R.string.workflow).equals("retro"))
		{
			File presetFilePack1BW = new File(getExternalFilesDir(null) + "/assets/preset_retro_pack1_black_white.txt");
			if (presetFilePack1BW.exists())
			{
				// Deleting the preset file after recording its pack id makes the conversion happen
				// once, because on the next launch the file no longer exists.
				presetFilePack1BW.delete();
				GallerySplashActivity.addProductId(this, "pack_bw");
			}
			
			File presetFilePack1Classic = new File(getExternalFilesDir(null) + "/assets/preset_retro_pack1_classic.txt");
			if (presetFilePack1Classic.exists())
			{
				presetFilePack1Classic.delete();
				GallerySplashActivity.addProductId(this, "pack_classic");
			}
			
			File presetFilePack1Faded = new File(getExternalFilesDir(null) + "/assets/preset_retro_pack1_faded.txt");
			if (presetFilePack1Faded.exists())
			{
				presetFilePack1Faded.delete();
				GallerySplashActivity.addProductId(this, "pack_faded");
			}
			
			File presetFilePack1Vibrant = new File(getExternalFilesDir(null) + "/assets/preset_retro_pack1_vibrant.txt");
			if (presetFilePack1Vibrant.exists())
			{
				presetFilePack1Vibrant.delete();
				GallerySplashActivity.addProductId(this, "pack_vibrant");
			}			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
		
		Utils.reportFlurryEvent("OpenCVLoader", ((openCVLoaderStatus) ? "OK" : "ERROR"));
		if (!openCVLoaderStatus)
			Utils.reportFlurryEvent("OpenCVLoaderErrorAPI", Integer.toString(Build.VERSION.SDK_INT));
		
		Utils.reportFlurryEvent("ProcessingsLoader", ((processingStatus) ? "OK" : "ERROR"));
		if (!processingStatus)
			Utils.reportFlurryEvent("ProcessingsLoaderErrorAPI", Integer.toString(Build.VERSION.SDK_INT));
		
		// Persists the OpenCV result under the key held in OpenCVLoaderStatus, so other code can
		// read it without its own static initializer.
		SettingsHelper.setBoolean(this, OpenCVLoaderStatus, openCVLoaderStatus);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(getApplicationContext());
	}

	/**
	 * Empty because the gallery is started by the copy task's onPostExecute instead.
	 */
	@Override
	protected void startMainActivity() {
		
	}

	@Override
	protected String getRemoveAdsPurchaseId() {
		return "remove_ads";
	}

	@Override
	protected void onRestoreFinished() {

	}

	@Override
	protected int getSplashId() {
		return R.id.splash;
	}

	@Override
	protected int[] getSplashResources() {
		return splashResources;
	}

	public boolean isSplashBannerEnabled() {
		return getResources().getBoolean(R.bool.splash_banner_enabled);
	}
	
	@Override
	protected int getSplashAppOfTheDay() {
		return R.drawable.splash_app_of_the_day;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
	
	public static final String OpenCVLoaderStatus = "OpenCVLoaderStatus";

	@Override
	protected int getPortraitLayout() {
		return R.layout.splash_screen;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.splash_screen;
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.splash_screen;
	}
	
	@Override
	protected int getRootLayout() {
		return R.layout.splash_screen;
	}

	public boolean IsAdsHidden() {
		// Ads are hidden if any one check holds; because || short-circuits, the purchase lookups
		// run only when the version and banner checks are all false.
		boolean result = isFullVersion() || isUnlockedByInstalledVersion() || !isBannerEnabled() 
				|| isItemPurchased(this, getRemoveAdsPurchaseId()) || isItemPurchased(this, "pack_all")
				|| isItemPurchased(this, "pack_bw") || isItemPurchased(this, "pack_classic")  
				|| isItemPurchased(this, "pack_faded") || isItemPurchased(this, "pack_vibrant");
		return result;
	}
	
	public boolean isUnlockedByInstalledVersion() {
		// An empty string is the default when no install version has been stored.
		String installedVersion = SettingsHelper.getString(getApplicationContext(), "APP_INSTALL_VERSION", "");
		String[] unlockedVerions = getResources().getStringArray(R.array.unlocked_versionnames);
		// Needs an exact, case-sensitive match: with "1.0" stored and an array of {"1.0", "1.1"},
		// it returns true on the first entry, and with an empty array it returns false.
		for (int i = 0; i < unlockedVerions.length; ++i)
		{
			if (installedVersion.equals(unlockedVerions[i]) == true)
				return true;
		}
		
		return false;
	}
	
	public boolean isBannerEnabled() {
		return getResources().getBoolean(R.bool.banner_enabled);
	}

	@Override
	protected String getItemPurchasedNotification(String logItemId, boolean itemPurchasedSuccess) {
		return null;
	}

	@Override
	protected void onItemPurchased(String itemPurchasedId, boolean itemPurchasedSuccess) {
		
	}

	@Override
	protected View getRemoveAdsButton() {
		return null;
	}
}

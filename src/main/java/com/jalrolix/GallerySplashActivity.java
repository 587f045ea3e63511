/*
 * Builds the main screen around state its fragments share through static fields: the camera pager,
 * the selected camera and processing, and picture lists. onCreate counts the camera presets and
 * gives the pager one CameraPageFragment per preset. It then restores the last used camera, hides
 * the pager and, on a fresh start only, adds the first fragment through showFirstFragment, which
 * subclasses replace. Bought pack ids live in preferences as one comma-joined string. A buy from
 * BuyDialogActivity comes back through onActivityResult into purchaseItem, and onItemPurchased
 * unlocks the matching processing.
 */
package com.jalrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.billing.BillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's main screen: it hosts GallerySplashFragment and the fragments after it in
 * containerAllFragment, above them the camera pager that the camera list shows, and the state
 * those fragments share. It takes the buy dialog's answer to the store.
 */
public class GallerySplashActivity extends BillingActivity {

	/**
	 * Both the remove-ads purchase id handed to the billing base and the extra item counted by
	 * getPurchasesCount.
	 */
	public static final String REMOVE_ADS_ID = "remove_ads";
	private static final String LAST_USED_CAMERA = "LAST_USED_CAMERA";
	/**
	 * Preference key of the owned pack ids, stored as one comma-joined string.
	 */
	private static final String PRODUCT_IDS = "PRODUCT_IDS";
	/** The request code of BuyDialogActivity, which answers a buy with RESULT_FIRST_USER. */
	static final int BUY_DIALOG_REQUEST = 5;

	/**
	 * Static, so other classes reach the pager and positions without a reference to this activity;
	 * onCreate sets pager anew each time it runs.
	 */
	static ViewPager pager;
	static int cameraPosition;
	static int processingPosition;
	static ArrayList<Parcelable> imgUris = new ArrayList<Parcelable>();
	static List<String> originalFileNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraPageFragment.setContext(this);
		CameraPageFragment.setPackagename(getPackageName());
		// The page count is fixed when onCreate runs, and getCount keeps returning it.
		final int cameras = CameraListFragment.getPresets(this, false).getCameraPresets().length;
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				CameraPageFragment page = new CameraPageFragment();
				Bundle args = new Bundle();
				args.putInt(CameraPageFragment.ARG_PAGE, position);
				page.setArguments(args);
				page.setCameraOnLongClick(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Opens the description of cameraPosition, the selected page, not of this
						// page's own ARG_PAGE.
						Intent intent = new Intent(GallerySplashActivity.this, CameraDescriptionActivity.class);
						intent.putExtra(CameraListFragment.INTENT_PARAM_CAMERA_PRESET_ID, cameraPosition);
						startActivity(intent);
						return true;
					}
				});
				return page;
			}

			@Override
			public int getCount() {
				return cameras;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps cameraPosition in step with swipes, so the long click sees the page on
				// screen.
				cameraPosition = position;
				CameraListFragment.indicateCurrentPage(position, cameras);
			}
		});
		// Restores the saved camera, capped at the last page: a saved 7 with 5 presets gives 4.
		cameraPosition = Math.min(SettingsHelper.getInt(this, LAST_USED_CAMERA, 0), cameras - 1);
		pager.setCurrentItem(cameraPosition);
		pager.setVisibility(View.GONE);
		// Back on the home screen the pager hides again.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					pager.setVisibility(View.GONE);
				}
			}
		});
		// After recreation the fragment manager restores its fragments itself, so adding the first
		// one again would stack a duplicate.
		if (savedInstanceState == null) {
			showFirstFragment();
		}
	}

	/** Shows the first fragment in containerAllFragment: the home screen. */
	protected void showFirstFragment() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.containerAllFragment, new GallerySplashFragment(), GallerySplashFragment.FRAGMENT_TAG)
				.commit();
	}

	public static void setLastUsedCamera(Context context, int camera) {
		SettingsHelper.setInt(context, LAST_USED_CAMERA, camera);
	}

	/** The ids of the packs the user owns, never null. */
	public static List<String> getProductIds(Context context) {
		String ids = SettingsHelper.getString(context, PRODUCT_IDS, "");
		// An empty string yields an empty list rather than one empty id. The copy is a growable
		// ArrayList, since Arrays.asList is fixed-size and addProductId adds to the result.
		return new ArrayList<String>(ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(",")));
	}

	public static void addProductId(Context context, String productId) {
		List<String> ids = getProductIds(context);
		// Duplicates are skipped. The write goes to the default preferences, the store
		// SettingsHelper reads, so getProductIds sees it.
		if (!ids.contains(productId)) {
			ids.add(productId);
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(PRODUCT_IDS, TextUtils.join(",", ids)).commit();
		}
	}

	/** The owned packs, and remove-ads when it was bought. */
	public static int getPurchasesCount(Context context) {
		// Two owned packs plus remove-ads gives 3.
		return getProductIds(context).size() + (isItemPurchased(context, REMOVE_ADS_ID) ? 1 : 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A fragment's request code arrives with the fragment's index in its upper bits.
		if ((requestCode & 0xffff) == BUY_DIALOG_REQUEST && resultCode == RESULT_FIRST_USER && data != null) {
			purchaseItem(data.getStringExtra(BuyDialogActivity.PRODUCT_ID_KEY));
		}
	}

	@Override
	protected void onItemPurchased(String itemId, boolean success) {
		// Only a successful purchase unlocks the processing tied to the item.
		if (success) {
			ChooseProcessingFragment.unlockByProductId(this, itemId);
		}
	}

	@Override
	protected String getItemPurchasedNotification(String itemId, boolean success) {
		return getString(success ? R.string.remove_ads_purchased_ok : R.string.remove_ads_purchased_error);
	}

	@Override
	protected String getBillingUnavailableNotification() {
		return getString(R.string.remove_ads_purchased_error);
	}

	@Override
	protected String getBString() {
		return null;
	}

	@Override
	protected View getRemoveAdsButton() {
		return null;
	}

	@Override
	protected String getRemoveAdsPurchaseId() {
		return REMOVE_ADS_ID;
	}

	@Override
	protected int getRootLayout() {
		return R.id.gallery_root;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_gallery_splash;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_gallery_splash;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
}

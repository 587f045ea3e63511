/*
 * Shows the camera presets in a horizontally swiping, wrap-around pager with a row of page dots,
 * and launches the preview, processing, description or settings screens for the selected camera.
 * The presets are parsed once from an asset and cached in a static field that the pager, purchase
 * checks and click handlers all read. Each page change maps the pager index to a preset index,
 * stores it in the static selectedCameraIdx and moves the active dot, and every launch sends that
 * index. The ad banner, remove-ads button, purchase callbacks, rate dialog and promo are driven
 * from onCreate and onStart.
 */
package com.jalrolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.billing.BillingActivity;
import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;
import com.zentenia.core.PresetParser;
import com.zentenia.core.Presets;
import com.zentenia.core.Utils;
import com.zentenia.promo.PromoLoader;
import com.zentenia.ui.SettingsActivity;

public class CameraListActivity extends BillingActivity {

    /**
     * Extra keys used by the static put/get helpers below to pass the chosen camera, processing
     * entry and photo source between screens.
     */
    private static final String CAMERA_POSITION = "camera_position";
    private static final String PROCESSING_POSITION = "processing_position";
    private static final String FROM_CAMERA = "from_camera";

    public static final String INTENT_PARAM_URIS = "uris";
    public static final String INTENT_PARAM_CAMERA_PRESET_ID = "cameraPresetID";
    public static final String PACK_CAMERAS_ID = "all_cameras";
    public static final String REMOVE_ADS_ID = "remove_ads";

    private static final String RATE_CONDITION_OPEN = "RATE_CONDITION_OPEN";
    private static final String LAST_USED_CAMERA = "last_used_camera";

    /**
     * Parsed once by getPresets and shared by every instance, so later calls reuse it without
     * reading the asset again.
     */
    private static Presets presets;

    /**
     * Set by the ad listener, so onStart can show the remove-ads button again once a banner has
     * already loaded.
     */
    private boolean firstAdReceived = false;
    private ImageView[] dots;

    /**
     * Cleared at the end of showPromo, so the promo is only considered on the first onStart of
     * this instance.
     */
    private boolean isFirstTime = true;

    private MarketingHelper marketingHelper;

    /**
     * Static, so the selection survives activity recreation; it always holds a preset index, not a
     * pager index.
     */
    private static int selectedCameraIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (marketingHelper == null)
            marketingHelper = new MarketingHelper(this, this, RATE_CONDITION_OPEN);

        // The views looked up below must already exist once super.onCreate returns, since nothing
        // here sets a content view.
        Preset[] presets = getPresets(this).getCameraPresets();

        final LinearLayout pagingLayout = (LinearLayout) findViewById(R.id.camera_paging);
        final int pageCount = presets.length;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int side_margin = Utils.dpToPix(7, getApplicationContext());
        int bottom_margin = Utils.dpToPix(10, getApplicationContext());
        lp.setMargins(side_margin, 0, side_margin, bottom_margin);

        // One dot per preset, with dots[k] standing for preset k, which indicateCurrentPage relies
        // on.
        dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(getApplicationContext());
            dots[i].setImageResource(R.drawable.dot);
            dots[i].setLayoutParams(lp);
            pagingLayout.addView(dots[i]);
        }

        CameraPageFragment.setContext(this);
        CameraPageFragment.setPackagename(getPackageName());

        final ViewPager pager = (ViewPager) findViewById(R.id.camera_pager);
        // Two extra pages at both ends let the pager wrap around endlessly
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                final CameraPageFragment fragment = new CameraPageFragment();
                Bundle args = new Bundle();
                // Maps pager items to presets with n presets and getCount() of n + 2: item 0 shows
                // preset n - 1, item n + 1 shows preset 0, and item i otherwise shows preset i -
                // 1; with 4 presets, items 0..5 show 3,0,1,2,3,0.
                int position = i == 0 ? getCount() - 3 : i == getCount() - 1 ? 0 : i - 1;
                args.putInt("page", position);
                fragment.setArguments(args);
                fragment.setCameraOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the static field directly, which holds the presets here because
                        // onCreate already called getPresets.
                        String cameraName = CameraListActivity.presets.getCameraPresets()[selectedCameraIdx].getName();
                        Utils.reportFlurryEvent("CameraChoosed", cameraName);
                        selectCamera();
                    }
                });
                fragment.setCameraOnLongClick(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCameraDescription();

                        return true;
                    }
                });

                return fragment;
            }

            @Override
            public int getCount() {
                return getPresets(CameraListActivity.this).getCameraPresets().length + 2;
            }
        });

        // Adds 1 to move from the stored preset index to its real pager item, skipping the leading
        // copy; last used camera 2 opens item 3.
        pager.setCurrentItem(getLastUsedCamera() + 1);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Starts at 1, the first real page, and is only updated by onPageSelected.
            private int currentPosition = 1;

            @Override
            public void onPageSelected(int position) {
                indicateCurrentPage(position);

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits until scrolling stops so the swipe animation onto the end copy
                // finishes first; then it moves without animation to the real page that shows the
                // same preset, keeping the loop seamless.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentPosition == 0) {
                        // Item 0 copies the last preset, whose real item is n.
                        pager.setCurrentItem(getPresets(CameraListActivity.this).getCameraPresets().length, false);
                    } else if (currentPosition == getPresets(CameraListActivity.this).getCameraPresets().length + 1) {
                        // Item n + 1 copies the first preset, whose real item is 1.
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
        // Lights the dot for the restored page directly, since the page listener is set after
        // setCurrentItem.
        indicateCurrentPage(getLastUsedCamera() + 1);

        findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraDescription();
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingsActivity();
            }
        });

        findViewById(R.id.btn_shoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCamera();
            }
        });

        getAdView().setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Only the first received ad shows the button; later refreshes leave it as onStart
                // or hideAds set it.
                if (!firstAdReceived)
                    showRemoveAdsButton();

                firstAdReceived = true;
            }

            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            }

            @Override
            public void onDismissScreen(Ad ad) {
            }
        });

        // Wires the choose button to selectProcessing but keeps it invisible, so it takes layout
        // space without showing.
        addSelectButton(View.INVISIBLE);

        if (marketingHelper != null) {
            marketingHelper.updateRateCondition();

            // Calls updateRateCondition before asking showRate(5), so the count includes this
            // open; a true result opens the dialog built in onCreateDialog.
            if (marketingHelper.showRate(5)) {
                showDialog(Dialogs.RATE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any single purchase, of the remove-ads item, the camera pack or one camera, counts as
        // enough to hide the banner.
        if (isFullVersion() || getPurchasesCount(this) > 0) {
            hideAds();
        } else {
            if (firstAdReceived) {
                showRemoveAdsButton();
            }
            Utils.reportFlurryEvent("Ads", "show");
        }

        MarketingHelper.reportRetention(this, null);

        // Runs after the ad checks; showPromo clears isFirstTime, so later onStart calls skip the
        // promo.
        showPromo();
    }

    @Override
    public void onDestroy() {
        AdView adView = getAdView();
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // After the normal back handling, the Flurry session is ended and the whole process
            // exits rather than just this activity; any throwable along the way is reported and
            // the activity is finished instead.
            super.onBackPressed();

            FlurryAgent.onEndSession(this);
            System.runFinalization();
            System.exit(0);
        } catch (Throwable ex) {
            ex.printStackTrace();
            new ExceptionHandler(ex, "OnBackPressed");
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        case Dialogs.RATE:
            if (marketingHelper != null) {
                dialog = marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
            }
            break;
        }
        return dialog;
    }

    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }

    /**
     * Receives a pager index; the previous dot is reset before the new one is lit, so only one dot
     * is active at a time.
     */
    private void indicateCurrentPage(int position) {

        position = getPosition(position);

        if (selectedCameraIdx >= 0)
            dots[selectedCameraIdx].setImageResource(R.drawable.dot);

        selectedCameraIdx = position;
        dots[position].setImageResource(R.drawable.dot_active);
    }

    private void showCameraDescription() {
        final Intent intent = new Intent(getApplicationContext(), CameraDescriptionActivity.class);
        // Sends the preset index, not the pager index.
        intent.putExtra(INTENT_PARAM_CAMERA_PRESET_ID, selectedCameraIdx);
        startActivity(intent);
    }

    private void selectCamera() {
        final Intent intent = new Intent(getApplicationContext(), CameraPreviewActivity2.class);
        // Stores the selection as the last used camera before launching, so the next onCreate
        // reopens this page.
        setPosition(intent, selectedCameraIdx);
        setLastUsedCamera(selectedCameraIdx);
        startActivity(intent);
    }

    private void selectProcessing() {
        final Intent intent = new Intent(getApplicationContext(), ProcessingListActivity.class);
        setPosition(intent, selectedCameraIdx);
        setLastUsedCamera(selectedCameraIdx);
        startActivity(intent);
    }

    @Override
    protected int getRootLayout() {
        return R.id.camera_list_root_view;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.camera_list_landscape;
    }

    @Override
    protected int getLandscapeLayout() {
        return R.layout.camera_list_landscape;
    }

    /**
     * Lazily parses preset.json with a FilterFactory-backed parser; if parsing throws, the error
     * is printed and reported, the cache stays null and null is returned, so the next call tries
     * again.
     */
    public static Presets getPresets(Context context) {

        if (presets == null) {
            try {
                String presetsStr = Utils.getStringAsset(context, "preset.json");
                PresetParser parser = new PresetParser(FilterFactory.getInstance());
                presets = parser.parse(presetsStr);

                return presets;
            } catch (Exception e) {
                e.printStackTrace();

                new ExceptionHandler(e, "PresetParsing");
            }
        } else {
            return presets;
        }

        return presets;
    }

    /**
     * These helpers keep the extra key names private; the readers return -1 when no position is
     * present and treat a missing source flag as coming from the camera.
     */
    public static void setPosition(Intent intent, int position) {
        intent.putExtra(CAMERA_POSITION, position);
    }

    public static int getPosition(Intent intent) {
        return intent.getIntExtra(CAMERA_POSITION, -1);
    }

    public static void setProcessingPosition(Intent intent, int position) {
        intent.putExtra(PROCESSING_POSITION, position);
    }

    public static int getProcessingPosition(Intent intent) {
        return intent.getIntExtra(PROCESSING_POSITION, -1);
    }

    public static void setPhotoSource(Intent intent, boolean fromCamera) {
        intent.putExtra(FROM_CAMERA, fromCamera);
    }

    public static boolean isCameraSource(Intent intent) {
        return intent.getBooleanExtra(FROM_CAMERA, true);
    }

    /**
     * Reverses the pager's wrap-around mapping: with 4 presets, pager index 0 gives 3, index 5
     * gives 0, and index 2 gives 1.
     */
    public int getPosition(int position) {
        position = position == 0 ? getPresets(this).getCameraPresets().length - 1 : position == getPresets(this).getCameraPresets().length
                + 1 ? 0 : position - 1;
        return position;
    }

    @Override
    protected String getFlurryKey() {
        return getString(R.string.flurryApiKey);
    }

    @Override
    protected void onItemPurchased(String itemName, boolean success) {
        if (itemName == null)
            return;

        if ((REMOVE_ADS_ID.equals(itemName) || PACK_CAMERAS_ID.equals(itemName)) && success) {
            hideAds();

            return;
        }

        for (Preset preset : getPresets(this).getCameraPresets()) {

            // Presets without a product id cannot be bought, so they are skipped.
            if (preset == null || preset.getProductId() == null)
                continue;

            if (!preset.getProductId().equals(itemName))
                continue;

            if (success) {
                hideAds();
                return;
            }
        }
    }

    @Override
    protected String getItemPurchasedNotification(String itemName, boolean success) {
        // The same two messages are used for every item, whichever was bought.
        return success ? getString(R.string.remove_ads_purchased_ok) : getString(R.string.remove_ads_purchased_error);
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
        return findViewById(R.id.remove_ads_button);
    }

    @Override
    protected String getRemoveAdsPurchaseId() {
        return REMOVE_ADS_ID;
    }

    /**
     * Besides hiding the banner and button, clears the base class flag so the remove-ads button is
     * not shown again.
     */
    private void hideAds() {
        FlurryAgent.logEvent("Hide Ads");
        AdView adView = getAdView();
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        hideRemoveAdsButton();
        setShowRemoveAdsButton(false);
        Utils.reportFlurryEvent("Ads", "hide");
    }

    /**
     * Counts each owned item: remove-ads, the camera pack, and each preset whose product id is
     * purchased; remove-ads plus one camera gives 2, and a product id used by two presets counts
     * twice.
     */
    public static int getPurchasesCount(Context context) {
        int count = 0;

        if (isItemPurchased(context, REMOVE_ADS_ID)) count++;
        if (isItemPurchased(context, PACK_CAMERAS_ID)) count++;

        for (Preset preset : getPresets(context).getCameraPresets()) {

            if (preset == null || preset.getProductId() == null)
                continue;
            if (isItemPurchased(context, preset.getProductId()))
                count++;
        }

        return count;
    }

    private void showPromo() {
        // The promo shows only on the first onStart of this instance, when the stored display
        // count is exactly 2 and the promo was never clicked.
        final boolean firstPromoClicked = SettingsHelper.getBoolean(this, PromoActivity.getClickedPropertyName(), false);
        int promoDisplaysN = MarketingHelper.getPromoDisplaysNumber(this, isFirstTime);
        Log.d("test", promoDisplaysN + ";" + isFirstTime + ";" + firstPromoClicked);
        if (isFirstTime && promoDisplaysN == 2 && !firstPromoClicked) {
            Log.d("test", "show promo");
            PromoLoader promoLoader = new PromoLoader(this, "Cartoon Camera Promo");

            // If the promo content cannot be shown, the display count is stored one lower.
            if (!promoLoader.showContent()) {
                promoDisplaysN--;
                MarketingHelper.setPromoDisplaysNumber(getApplicationContext(), promoDisplaysN);
                Log.d("test", promoDisplaysN + ";" + isFirstTime + ";" + firstPromoClicked);
            }

        }
        isFirstTime = false;
    }

    private void addSelectButton(int visibility) {
        View chooseButton = findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProcessing();
            }
        });
        chooseButton.setVisibility(visibility);
    }

    private int getLastUsedCamera() {

        // Defaults to preset 0 when nothing has been stored yet.
        return SettingsHelper.getInt(this, LAST_USED_CAMERA, 0);
    }

    private void setLastUsedCamera(int selectedCamera) {
        SettingsHelper.setInt(this, LAST_USED_CAMERA, selectedCamera);

    }

    private void startSettingsActivity() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Holds the ids passed to showDialog and matched in onCreateDialog.
     */
    private final class Dialogs {

        private static final int RATE = 1;
    }

}

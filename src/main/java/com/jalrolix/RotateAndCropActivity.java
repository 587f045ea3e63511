/*
 * Rotates, mirrors and crops an image after reading its paths, a ratio and a flag from the intent;
 * the layout getters give the same layout for both orientations. The image is loaded into the
 * touch view on the first window focus and again on each container size change, so it is fitted to
 * the container's measured size. Apply disables all edit buttons, shows a blocking progress dialog
 * and runs the crop in the background; its completion sets the result and finishes.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.zentenia.core.Utils;
import com.zentenia.crop.Container;
import com.zentenia.crop.CropTask;
import com.zentenia.crop.TouchImageView;
import com.zentenia.ui.BaseActivity;

import java.io.File;

/**
 * Rotates, mirrors and crops the image in the input file and writes it to the output file. It
 * returns RESULT_OK with the output file's URI as data, or RESULT_CANCELED when the crop failed.
 */
public class RotateAndCropActivity extends BaseActivity implements Container.OnContainerSizeChanged {
    private static final String LOG_TAG = "RotateAndCropActivity";
    /**
     * Intent extra keys; the first three are required, MULTY is optional.
     */
    public static final String INPUT_FILE_NAME = "input file name";
    public static final String OUTPUT_FILE_NAME = "output file name";
    public static final String RATIO = "ratio";
    public static final String MULTY = "multy";
    private String input;
    private String output;
    /**
     * True until the first window focus, when the image is first loaded.
     */
    private boolean start = true;
    private TouchImageView image;
    private Container container;
    /**
     * Zero counts as missing in getIntentValues.
     */
    private float svRatio = 1.0f;
    private boolean multy;
    private AdView adView;
    private ProgressDialog progressBar_;
    /**
     * Cleared on apply and never set back, so edits and a second apply are ignored while the crop
     * runs.
     */
    private boolean btnsEnable = true;
    

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = (AdView) findViewById(R.id.adView);
        container = (Container) findViewById(R.id.container);
        image = (TouchImageView) findViewById(R.id.image);
        // Missing extras are only logged; the activity carries on with whatever fields were set.
        try {
            getIntentValues();
        } catch (EmptyIntentException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        container.setOnContainerSizeChanged(this);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (start) {
            // Cleared first so later focus changes, such as the progress dialog, do not reload the
            // image.
            start = false;
            setImage();
        }
    }

    private void getIntentValues() throws EmptyIntentException {
        final Intent intent = getIntent();
        // Without all three required extras the fields keep their defaults: input and output stay
        // null and the check below throws.
        if (intent.hasExtra(INPUT_FILE_NAME) && intent.hasExtra(OUTPUT_FILE_NAME) && intent.hasExtra(RATIO)) {
            input = intent.getStringExtra(INPUT_FILE_NAME);
            output = intent.getStringExtra(OUTPUT_FILE_NAME);
            // A missing ratio reads as 0, which the check below rejects.
            svRatio = intent.getFloatExtra(RATIO, 0);
            multy = intent.getBooleanExtra(MULTY, false);
        }
        // An empty output string or a ratio of 0 is treated the same as an absent extra.
        if (input == null || input.length() <= 0 || output == null || output.length() <= 0 || svRatio == 0) {
            throw new EmptyIntentException();
        }
    }

    private void setImage() {
        // The container is passed so the bitmap can be sized to the container's current
        // dimensions.
        image.setBitmap(input, container, svRatio);
    }

    @Override
    public void onContainerSizeChanged() {
        Log.d(LOG_TAG, "container size changed");
        setImage();
    }

    public void onClickBtnRotate(View view) {
        if (!btnsEnable) return;
        Utils.reportFlurryEvent("Crop", "Rotate");
        // With the flag set only the bitmap is rotated; otherwise the whole view is rotated.
        if (multy) {
            image.rotateOnlyBitmap();
        } else {
            image.rotate();
        }
    }

    public void onClickBtnMirrorV(View view) {
        if (!btnsEnable) return;
        Utils.reportFlurryEvent("Crop", "MirrorV");
        image.mirrorV();
    }

    public void onClickBtnMirrorH(View view) {
        if (!btnsEnable) return;
        Utils.reportFlurryEvent("Crop", "MirrorH");
        image.mirrorH();
    }
    
    public void onBtnApplyClick(View v) {
        if (!btnsEnable) return;
        btnsEnable = false;
        Utils.reportFlurryEvent("Crop", "Apply");
        CroppingTask cropTask = new CroppingTask(image, input, output);
        // Indeterminate and not cancelable, so the user waits for the crop to finish.
        progressBar_ = ProgressDialog.show(RotateAndCropActivity.this, "", "cropping..", true, false);
        cropTask.execute();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (isFullVersion() || GallerySplashActivity.getPurchasesCount(this) > 0) {
            hideAds();
        }
    }
    
    @Override
    protected String getFlurryKey() {
        return getString(R.string.flurryApiKey);
    }
    
    private void hideAds() {
        // Logged on every onStart that hides the ads, not only the first.
        FlurryAgent.logEvent("Hide Ads");
        final AdView adView = getAdView();
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the image view's resources once the activity is torn down.
        image.release();
    }

    @Override
    protected int getLandscapeLayout() {
        return R.layout.activity_rotate_and_crop;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.activity_rotate_and_crop;
    }

    @Override
    protected int getRootLayout() {
        return R.id.crop_layout;
    }

    public class CroppingTask extends CropTask {
        public CroppingTask(TouchImageView ivImage, String sInputFileName, String sOutputFileName) {
            super(ivImage, sInputFileName, sOutputFileName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background crop, so it can touch the dialog and
            // finish the activity.
            super.onPostExecute(result);
            Utils.reportFlurryEvent("CropResult", result.toString());
            // Any exception from dismiss is caught and logged, so the result below is still set.
            if (progressBar_ != null) {
                try {
                    progressBar_.dismiss();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
            final Intent intent = new Intent();
            // The output file's URI is attached on failure as well as success.
            intent.setData(Uri.fromFile(new File(output)));
            setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    public class EmptyIntentException extends Exception {
        /**
         * getMessage always returns this fixed text.
         */
        private static final String MESSAGE = "empty intent params";

        private static final long serialVersionUID = 1L;

        @Override
        public String getMessage() {
            return MESSAGE;
        }
    }
}

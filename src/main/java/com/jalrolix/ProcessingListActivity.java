/*
 * Lets the user pick a processing preset from a paged grid and opens the camera preview with it.
 * onCreate reads the camera position from the launching intent, sizes the pager from the preset
 * count, configures the adapter (which passes the shared values to the page fragments), builds one
 * dot per page, and returns to the page saved at the last pick. onClick maps a tapped holder to
 * its slot, highlights it, stores the current page, and passes the camera position and the preset
 * index on to the preview activity.
 */
package com.jalrolix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.core.Utils;

public class ProcessingListActivity extends FragmentActivity {
    public static final String PROCESSING_POSITION="processing_position";
    public static final String LAST_SELECTED_PAGE = "last_selected_page";
    /**
     * Matches the six holder ids of LayoutPageFragment.
     */
    private int layoutsPerPage = 6;
    /**
     * Replaced in onCreate by the real preset count.
     */
    private int layoutsNumber = 12;
    private int pageCount = 0;
    private int currentPage = 0;
    private int cameraPosition;
    View lastSelected;
    ImageView[] dots;
    ViewPager pager;
    LayoutPagerAdapter lpa;

    protected void onCreate(Bundle savedInstanceState) {
        /* hide the title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.processing_list);

        cameraPosition = CameraListFragment.getPosition(getIntent());
        
        layoutsNumber = CameraListFragment.getPresets(this, false).getProcessingPresets().length;
        // Same ceiling as the adapter, e.g. 14 presets give 3 pages; the dots array is sized from
        // this.
        pageCount = (int) Math.ceil((double) layoutsNumber / layoutsPerPage);
        
        pager = (ViewPager) findViewById(R.id.proc_pager);
        lpa = new LayoutPagerAdapter(getSupportFragmentManager());
        lpa.setLayoutsInfo(layoutsNumber, layoutsPerPage, this.getPackageName(), this);
        pager.setAdapter(lpa);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicateCurrentPage(position);
            }
        });
        formPagesIndicator();
        // currentPage starts at 0, so a saved page of 2 turns dot 0 inactive and dot 2 active
        // before the pager jumps there without animation.
        indicateCurrentPage(getLastSelectedPage());
        pager.setCurrentItem(getLastSelectedPage(), false);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Ads are hidden when the package name contains "full" or at least one purchase is
        // counted.
        if (getPackageName().contains("full") || GallerySplashActivity.getPurchasesCount(this) > 0)
            hideAds();
        // Removes the white highlight left on the holder tapped before leaving this screen.
        if (lastSelected != null) lastSelected.setBackgroundDrawable(null);
    }
    
    private void hideAds() {
        AdView adView = getAdView();
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }
    
    public void onClick(View v) {
        int k;
        int vId = v.getId();
        // Finds the tapped holder's slot index; k ends equal to layoutsPerPage when no id matches.
        for (k = 0; k<layoutsPerPage; k++) {
            if (LayoutPageFragment.holderId[k] == vId) {
                break;
            }
        }
        lastSelected = v;
        lastSelected.setBackgroundColor(Color.WHITE);        
        if (k > layoutsPerPage) return;
        setLastSelectedPage(currentPage);
        // Global preset index: slot 2 on page 1 gives 6*1+2 = 8.
        startCameraPreviewActivity(layoutsPerPage * currentPage + k);
    }
    
    private void startCameraPreviewActivity(int position) {
        Intent i = new Intent(this, CameraPreviewActivity2.class);
        CameraListFragment.setPosition(i, cameraPosition);
        setPosition(i, position);
        startActivity(i);
    }
    
    /**
     * When the position has not changed, as on the first call for page 0, only that dot is lit.
     */
    private void indicateCurrentPage (int position) {
        if (currentPage != position) {
            dots[currentPage].setImageResource(R.drawable.dot);
            dots[position].setImageResource(R.drawable.dot_active);
            currentPage = position;
        } else {
            dots[position].setImageResource(R.drawable.dot_active);
        }
    }
    
    private void formPagesIndicator () {
        LinearLayout llPage = (LinearLayout) findViewById(R.id.proc_paging);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int sz = Utils.dpToPix(7, getApplicationContext());
        int bsz = Utils.dpToPix(15, getApplicationContext());
        lp.setMargins(sz, 0, sz, bsz);

        dots = new ImageView[pageCount];
        for (int i=0; i<pageCount; i++) {
            dots[i] = new ImageView(getApplicationContext());
            dots[i].setImageResource(R.drawable.dot);
            dots[i].setLayoutParams(lp);
            llPage.addView(dots[i]);            
        }
    }
    
    public static void setPosition(Intent intent, int position){
        intent.putExtra(PROCESSING_POSITION, position);
    }
    
    public static int getPosition(Intent intent){
        // Returns -1 when the intent carries no position.
        return intent.getIntExtra(PROCESSING_POSITION, -1);
    }

    public int getLastSelectedPage() {
        // Defaults to the first page when nothing has been saved.
        return SettingsHelper.getInt(this, LAST_SELECTED_PAGE, 0);
    }

    public void setLastSelectedPage(int pos) {
        SettingsHelper.setInt(this, LAST_SELECTED_PAGE, pos);
    }
}

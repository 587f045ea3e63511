/*
 * Shows a promotional screen and records its display as an analytics event inside a session tied
 * to onStart and onStop. Tapping the image just closes it; the download button logs an event with
 * the promoted link, stores a true flag under the clicked key, and opens the link with a view
 * intent.
 */
package com.jalrolix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.core.Utils;

public class PromoActivity extends Activity {

    /** The preference key under which a tap on download is recorded. */
    public static String getClickedPropertyName() {
        // Key of the boolean preference set to true on a download tap.
        return "PROMO_CLICKED";
    }
    
    @Override
    protected void onStart() {
       super.onStart();
       // The session opened here is closed in onStop, so each visible period counts as one
       // session.
       FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
       FlurryAgent.logEvent("PromoShow");
    }
    
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo);
        
        findViewById(R.id.imageViewPromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String promoLink = getResources().getString(R.string.show_promo_app_link);
                Utils.reportFlurryEvent("PromoDownload", promoLink);
                SettingsHelper.setBoolean(PromoActivity.this, getClickedPropertyName(), true);
                final Uri uri = Uri.parse(promoLink);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // finish only marks the activity to close, so the following startActivity still
                // launches from it.
                finish();
                startActivity(intent);
            }
        });
    }
}

/*
 * Shows a promo banner chosen by the PROMO_ID extra, which defaults to STEREO, and treats two
 * rectangles on it as buttons. The rectangles are set in the banner's 428x282 design units and
 * scaled to the image's measured size on every touch. A touch-down in the close area reports a
 * close event and finishes. In the download area it reports the tap, stores a per-promo clicked
 * flag, finishes, and opens the promo link with ACTION_VIEW. Promo ids without their own case,
 * INSTA_FISH included, fall back to the stereo link and events.
 */
package com.jalrolix.lomotest.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.R;
import com.smsbackupandroid.lib.SettingsHelper;
import com.smsbackupandroid.lib.Utils;

public class InstaRetroPopUpActivity extends Activity {

	public static final int INSTA_RETRO = 1;
	public static final int INSTA_PICASSO = 2;
	public static final int INSTA_FISH = 3;
	public static final int STEREO = 4;
	
	public static final String PROMO_ID = "PROMO_ID";
	
	private static final String InstaLomoNumberPopup = "PhotoLabNumberPopup";
	/**
	 * Boolean keys set to true by reportDownloadEvent once the user taps download for the matching
	 * promo.
	 */
	public static final String POPUP_INSTA_LOMO_CLICKED = "POPUP_INSTA_RETRO_CLICKED";
	public static final String POPUP_INSTA_PICASSO_CLICKED = "POPUP_INSTA_PICASSO_CLICKED";
	public static final String POPUP_INSTA_FISH_CLICKED = "POPUP_INSTA_FISH_CLICKED";
	public static final String POPUP_STEREO_CLICKED = "POPUP_STEREO_CLICKED";
	
	/**
	 * Design size of the banner; every region constant below is in these same units.
	 */
	private static final int BANNER_WIDTH_DIP = 428;
	private static final int BANNER_HEIGHT_DIP = 282;

	private static final int REGION_CLOSE_LEFT_DIP = 370;
	private static final int REGION_CLOSE_TOP_DIP = 0;

	private static final int REGION_CLOSE_RIGHT_DIP = 428;
	private static final int REGION_CLOSE_BOTTOM_DIP = 58;

	private static final int REGION_DOWNLOAD_LEFT_DIP = 75;
	private static final int REGION_DOWNLOAD_TOP_DIP = 190;

	private static final int REGION_DOWNLOAD_RIGHT_DIP = 350;
	private static final int REGION_DOWNLOAD_BOTTOM_DIP = 260;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insta_lomo_popup);
		Intent intent = getIntent();
		int promoId = STEREO;
		if(intent != null){
			promoId  = intent.getIntExtra(PROMO_ID, STEREO);
		}
		
		final ImageView view = ((ImageView) findViewById(R.id.insta_lomo_promo));
		setPromoImage(promoId);
		final int currentPromoId = promoId;
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final ImageView promoImage = (ImageView) findViewById(R.id.insta_lomo_promo);
				double measuredWidth = promoImage.getMeasuredWidth();
				double measuredHeight = promoImage.getMeasuredHeight();
				// Scale the banner's hot areas from design units to the measured size
				Region regionClose = new Region(
						(int) (measuredWidth * REGION_CLOSE_LEFT_DIP / BANNER_WIDTH_DIP),
						(int) (measuredHeight * REGION_CLOSE_TOP_DIP / BANNER_HEIGHT_DIP),
						(int) (measuredWidth * REGION_CLOSE_RIGHT_DIP / BANNER_WIDTH_DIP),
						(int) (measuredHeight * REGION_CLOSE_BOTTOM_DIP / BANNER_HEIGHT_DIP));
				Region regionDownload = new Region(
						(int) (measuredWidth * REGION_DOWNLOAD_LEFT_DIP / BANNER_WIDTH_DIP),
						(int) (measuredHeight * REGION_DOWNLOAD_TOP_DIP / BANNER_HEIGHT_DIP),
						(int) (measuredWidth * REGION_DOWNLOAD_RIGHT_DIP / BANNER_WIDTH_DIP),
						(int) (measuredHeight * REGION_DOWNLOAD_BOTTOM_DIP / BANNER_HEIGHT_DIP));
				// Only ACTION_DOWN is acted on. Other actions, and downs outside both areas,
				// return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();
					
					if (regionClose.contains((int) x, (int) y)) {
						reportCloseEvent(currentPromoId);
						((InstaRetroPopUpActivity) view.getContext()).finish();
						return true;
					} else if (regionDownload.contains((int) x, (int) y)) {

						// Reports and stores the flag before the activity finishes.
						reportDownloadEvent(currentPromoId, view);
						Uri uri = Uri.parse(getPromoLink(currentPromoId));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						((InstaRetroPopUpActivity) view.getContext()).finish();
						// finish() does not end this call, so the link activity still starts after
						// it.
						startActivity(intent);
					}
				}
				// The download branch also ends here, returning false after it has started the
				// link.
				return false;
			}

		});
	}
	
	@Override
	public void onDestroy()
	{
	  super.onDestroy();
	  // setImageResource(0) removes the drawable from the view when the activity is destroyed.
	  ImageView promoImage = (ImageView) findViewById(R.id.insta_lomo_promo);
	  if (promoImage != null)
	    promoImage.setImageResource(0);
	}
	
	private void setPromoImage(int promoId){
		ImageView promoImage = (ImageView) findViewById(R.id.insta_lomo_promo);
		// Only INSTA_RETRO has its own image; every other id shows R.drawable.promo.
		switch(promoId){
		case INSTA_RETRO:
			promoImage.setImageResource(R.drawable.insta_retro_dialog);
			break;
		default:
			promoImage.setImageResource(R.drawable.promo);
		}
	}
	
	private String getPromoLink(int promoId){
		String promoLink;

		switch(promoId){
		case INSTA_RETRO:
			promoLink = getString(R.string.insta_retro_app_link);
			break;
		case INSTA_PICASSO:
			promoLink = getString(R.string.insta_picasso_app_link);
			break;
		case STEREO:
			promoLink = getString(R.string.stereo_app_link);
			break;
		default:
			promoLink = getString(R.string.stereo_app_link);
		}
		return promoLink;
	}
	
	/**
	 * Each event name gets action "Close"; ids with no case of their own report as StereoPromo.
	 */
	private void reportCloseEvent(int promoId){
		switch(promoId){
		case INSTA_RETRO:
			Utils.reportFlurryEvent("InstaRetroPromo", "Close");
			break;
		case INSTA_PICASSO:
			Utils.reportFlurryEvent("InstaPicassoPromo", "Close");
			break;
		case STEREO:
			Utils.reportFlurryEvent("StereoPromo", "Close");
			break;
		default:
			Utils.reportFlurryEvent("StereoPromo", "Close");
		}
	}
	
	/**
	 * The flag is written through SettingsHelper before the analytics event, and any other id
	 * records the stereo flag.
	 */
	private void reportDownloadEvent(int promoId, View view){
		switch(promoId){
		case INSTA_RETRO:
			SettingsHelper.setBoolean(view.getContext(), POPUP_INSTA_LOMO_CLICKED, true);
			Utils.reportFlurryEvent("InstaRetroPromo", "Download");
			break;
		case INSTA_PICASSO:
			SettingsHelper.setBoolean(view.getContext(), POPUP_INSTA_PICASSO_CLICKED, true);
			Utils.reportFlurryEvent("InstaPicassoPromo", "Download");
			break;
		case STEREO:
			SettingsHelper.setBoolean(view.getContext(), POPUP_STEREO_CLICKED, true);
			Utils.reportFlurryEvent("StereoPromo", "Download");
			break;
		default:
			SettingsHelper.setBoolean(view.getContext(), POPUP_STEREO_CLICKED, true);
			Utils.reportFlurryEvent("StereoPromo", "Download");
		}
	}
}

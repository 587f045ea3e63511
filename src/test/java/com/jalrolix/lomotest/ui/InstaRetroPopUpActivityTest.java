/*
 * Exercises the promo pop-up by touch: synthetic ACTION_DOWN events at design coordinates hit
 * regions of the banner. The checks cover which drawable each promo id shows, which region
 * finishes the screen, and which one records a preference and opens a link.
 */
package com.jalrolix.lomotest.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalrolix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstaRetroPopUpActivityTest {

	private InstaRetroPopUpActivity start(Intent intent) {
		return Robolectric.buildActivity(InstaRetroPopUpActivity.class, intent).setup().get();
	}

	private static boolean touch(ImageView view, float xDesign, float yDesign) {
		// Coordinates are given against a 428 by 282 frame and scaled to the measured size, so
		// (400, 20) lands near the top right whatever size the banner is laid out at.
		float x = view.getMeasuredWidth() * xDesign / 428, y = view.getMeasuredHeight() * yDesign / 282;
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent; the return tells whether the view consumed it, telling a
		// handled region from an unhandled one.
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void showsTheBannerOfThePromoAndItsCloseRegionFinishes() {
		InstaRetroPopUpActivity retro = start(new Intent().putExtra(InstaRetroPopUpActivity.PROMO_ID, InstaRetroPopUpActivity.INSTA_RETRO));
		ImageView banner = retro.findViewById(R.id.insta_lomo_promo);
		assertEquals(R.drawable.insta_retro_dialog, shadowOf(banner.getDrawable()).getCreatedFromResId());
		assertTrue(banner.getMeasuredWidth() > 0);
		// A touch in the middle is not consumed and leaves the activity open.
		assertFalse(touch(banner, 200, 100));
		assertFalse(retro.isFinishing());
		assertTrue(touch(banner, 400, 20));
		assertTrue(retro.isFinishing());

		// Without the promo extra the default promo drawable is shown.
		InstaRetroPopUpActivity plain = start(new Intent());
		ImageView promo = plain.findViewById(R.id.insta_lomo_promo);
		assertEquals(R.drawable.promo, shadowOf(promo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadRegionRecordsTheClickAndOpensTheLink() {
		InstaRetroPopUpActivity activity = start(new Intent());
		// (200, 220) is low and centred; it must set the clicked flag in default preferences,
		// start a VIEW of the link resource and finish.
		touch((ImageView) activity.findViewById(R.id.insta_lomo_promo), 200, 220);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(InstaRetroPopUpActivity.POPUP_STEREO_CLICKED, false));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getString(R.string.stereo_app_link), view.getDataString());
		assertTrue(activity.isFinishing());
	}
}

/*
 * Robolectric tests for the promo screen and for the loader that decides whether to open it. The
 * first test checks both ways out of the screen: a tap on the image just closes it. Download
 * stores a "clicked" flag in the default shared preferences, opens the promo link with ACTION_VIEW
 * and closes the screen. The second test hands PromoLoader a context whose link string is empty
 * and checks that it reports no content and starts nothing.
 */
package com.zentenia.promo;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.jalrolix.PromoActivity;
import com.jalrolix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	private static PromoActivity promo() {
		return Robolectric.buildActivity(PromoActivity.class).setup().get();
	}

	@Test
	public void tapOnTheImageClosesDownloadRecordsTheClickAndOpensTheLink() {
		PromoActivity activity = promo();
		activity.findViewById(R.id.imageViewPromo).performClick();
		assertTrue(activity.isFinishing());

		// A fresh activity is needed because the first one is already finishing.
		activity = promo();
		activity.findViewById(R.id.btnDownload).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(PromoActivity.getClickedPropertyName(), false));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getString(R.string.show_promo_app_link), view.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void loaderStartsNoPromoWithoutALink() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		final Resources real = app.getResources();
		// Wraps a plain activity so that every resource lookup goes through a Resources copy in
		// which only the promo link is replaced by an empty string. Other ids still come from the
		// real resources.
		ContextWrapper noLink = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				// This Resources constructor is deprecated, hence the warning suppression on the
				// test.
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.show_promo_app_link ? "" : real.getString(id);
					}
				};
			}
		};
		assertFalse(new PromoLoader(noLink, "promo").showContent());
		// ContextWrapper passes startActivity to its base, so any launch by the loader would show
		// up on the wrapped activity's shadow.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

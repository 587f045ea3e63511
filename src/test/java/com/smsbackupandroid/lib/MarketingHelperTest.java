/*
 * Drives the rate prompt of MarketingHelper through its counter and dialog buttons on a plain
 * Activity. The main looper is idled after each click, so work the button handlers post runs
 * before the checks.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketingHelperTest {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateIsAskedOnTheNthCountUntilNeverOrRate() {
		Activity activity = activity();
		// showRate(5) must stay false for the first four updates and turn true on the fifth.
		MarketingHelper helper = new MarketingHelper(activity, activity, "OPENS");
		for (int i = 1; i < 5; i++) {
			helper.updateRateCondition();
			assertFalse(helper.showRate(5));
		}
		helper.updateRateCondition();
		assertTrue(helper.showRate(5));

		AlertDialog dialog = helper.createRateDialog("Rate", "com.jalrolix");
		dialog.show();
		// The neutral button restarts the count: false right after, true again after five more
		// updates.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(helper.showRate(5));
		for (int i = 0; i < 5; i++) {
			helper.updateRateCondition();
		}
		assertTrue(helper.showRate(5));

		dialog = helper.createRateDialog("Rate", "com.jalrolix");
		dialog.show();
		// The positive button opens the store page for the given package id and stops further
		// prompts.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.jalrolix", store.getDataString());
		assertFalse(helper.showRate(5));

		// A second helper on the same activity, built without a counter name, still returns false
		// after five updates once the rating was accepted.
		MarketingHelper other = new MarketingHelper(activity, activity);
		for (int i = 0; i < 5; i++) {
			other.updateRateCondition();
		}
		assertFalse(other.showRate(5));
	}

	@Test
	public void neverStopsAsking() {
		Activity activity = activity();
		MarketingHelper helper = new MarketingHelper(activity, activity);
		AlertDialog dialog = helper.createRateDialog("Rate", "com.jalrolix");
		dialog.show();
		// After the negative button even ten updates leave showRate(10) false.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		for (int i = 0; i < 10; i++) {
			helper.updateRateCondition();
		}
		assertFalse(helper.showRate(10));
	}
}

/*
 * Keeps its counters and flags in default preferences through SettingsHelper. A caller counts
 * occasions with updateRateCondition, checks showRate against its own threshold and shows the
 * dialog from createRateDialog, whose buttons update the same preferences. Each instance can count
 * under its own key, but the rated and never flags are shared by all keys, so one answer stops
 * every prompt.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating after a number of counted occasions, and counts promo displays.
 */
public class MarketingHelper {

	private static final String RATED = "RATE_DONE";
	private static final String NEVER = "RATE_NEVER";
	private static final String PROMO_DISPLAYS = "PROMO_DISPLAYS_NUMBER";

	private final Context context;
	private final Activity activity;
	/**
	 * The preference key of the occasion count; the two-argument constructor uses
	 * "RATE_CONDITION".
	 */
	private final String rateConditionKey;

	public MarketingHelper(Context context, Activity activity) {
		this(context, activity, "RATE_CONDITION");
	}

	public MarketingHelper(Context context, Activity activity, String rateConditionKey) {
		this.context = context;
		this.activity = activity;
		this.rateConditionKey = rateConditionKey;
	}

	/** Counts one more occasion. */
	public void updateRateCondition() {
		SettingsHelper.setInt(context, rateConditionKey, SettingsHelper.getInt(context, rateConditionKey, 0) + 1);
	}

	/** True once threshold occasions are counted, unless the user rated or said never. */
	public boolean showRate(int threshold) {
		// With threshold 5 the fifth counted occasion makes it true; a threshold of 0 or less is
		// true from the start.
		return SettingsHelper.getInt(context, rateConditionKey, 0) >= threshold
				&& !SettingsHelper.getBoolean(context, RATED, false)
				&& !SettingsHelper.getBoolean(context, NEVER, false);
	}

	/** Rate opens the package's store page; later counts again from 0; never stops asking. */
	public AlertDialog createRateDialog(String title, final String packageName) {
		// Only built; the caller shows it.
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsHelper.setBoolean(context, RATED, true);
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Another threshold occasions must then be counted before showRate is true
						// again.
						SettingsHelper.setInt(context, rateConditionKey, 0);
					}
				})
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsHelper.setBoolean(context, NEVER, true);
					}
				})
				.create();
	}

	/** The number of promo displays, counting this one first when count is set. */
	public static int getPromoDisplaysNumber(Context context, boolean count) {
		int displays = SettingsHelper.getInt(context, PROMO_DISPLAYS, 0);
		if (count) {
			// Pre-increment, so the first counted display returns 1; without count the current
			// number comes back unchanged.
			SettingsHelper.setInt(context, PROMO_DISPLAYS, ++displays);
		}
		return displays;
	}

	public static void setPromoDisplaysNumber(Context context, int displays) {
		SettingsHelper.setInt(context, PROMO_DISPLAYS, displays);
	}

	public static void reportRetention(Context context, String source) {
		// A null source is sent as the text "null".
		Utils.reportFlurryEvent("Retention", String.valueOf(source));
	}
}

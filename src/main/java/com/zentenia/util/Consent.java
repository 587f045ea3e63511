/*
 * Decides from the locale's country code whether the EEA consent rules apply, and lets the user
 * erase the stored consent answer from the default shared preferences through a confirmation
 * dialog.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ad consent that EEA users give: whether it applies here, and a way to withdraw it.
 */
public class Consent {

	/** Where the consent answer is kept. */
	static final String CONSENT_KEY = "consent_status";

	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
			"EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
			"RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

	/** Whether the device's country, from its locale, is in the EEA. */
	public static boolean isConsentEEA(Activity activity) {
		Locale locale = activity.getResources().getConfiguration().locale;
		// Locale.getCountry gives an upper-case code or an empty string; an empty or unlisted code
		// yields false.
		return EEA.contains(locale.getCountry());
	}

	/** Asks, and on yes forgets the consent answer so that it is asked again. */
	public static void showWithdrawConsentDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Withdraw your consent to personalised ads?")
				.setPositiveButton("Withdraw", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so a check made right after the click
						// already sees the key gone; Cancel has no listener and changes nothing.
						PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(CONSENT_KEY).commit();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}

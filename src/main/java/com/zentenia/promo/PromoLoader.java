/*
 * Starts PromoActivity for the caller-given name and logs that name as a Flurry event first; an
 * empty show_promo_app_link string turns the whole call into a no-op.
 */
package com.zentenia.promo;

import android.content.Context;
import android.content.Intent;

import com.jalrolix.PromoActivity;
import com.jalrolix.R;
import com.zentenia.core.Utils;

/**
 * Shows the promo screen for another app when a promo link is configured.
 */
public class PromoLoader {

	private final Context context;
	private final String name;

	public PromoLoader(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** Starts PromoActivity and returns true, or returns false when there is no promo link. */
	public boolean showContent() {
		// This check comes before the logging, so no event is sent when nothing is shown.
		if (context.getString(R.string.show_promo_app_link).isEmpty()) {
			return false;
		}
		Utils.reportFlurryEvent("PromoLoader", name);
		context.startActivity(new Intent(context, PromoActivity.class));
		return true;
	}
}

/*
 * Stand-in for the store's billing service: it answers unpaid. A purchase fails and a restore
 * finds nothing; the purchases it knows are kept in preferences, and only a test's own call to
 * recordPurchase adds one.
 */
package com.zentenia.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {

	private static final String PREFS = "billing_purchases";
	private static final String PURCHASES = "purchases";

	/** What the store answers, on the main thread. */
	public interface Listener {
		void onPurchaseResult(String itemId, boolean success);

		void onRestoreFinished(List<String> restored);
	}

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BillingManager(Context context, Listener listener) {
		this.listener = listener;
	}

	public boolean isAvailable() {
		return true;
	}

	public void purchase(final String itemId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(itemId, false);
			}
		});
	}

	public void restorePurchases() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRestoreFinished(Collections.<String>emptyList());
			}
		});
	}

	public static boolean isPurchased(Context context, String itemId) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getStringSet(PURCHASES, Collections.<String>emptySet()).contains(itemId);
	}

	/** For tests only: records a purchase as if the store had sold it. */
	public static void recordPurchase(Context context, String itemId) {
		Set<String> items = new HashSet<String>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getStringSet(PURCHASES, Collections.<String>emptySet()));
		items.add(itemId);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(PURCHASES, items).commit();
	}
}

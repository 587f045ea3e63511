/*
 * Base screen that connects a BillingManager to the UI. onCreate builds the manager with a
 * listener: each purchase result becomes a toast from getItemPurchasedNotification, then a call to
 * onItemPurchased, and a finished restore becomes onPurchasesRestored. purchaseItem is the one
 * path that starts a sale, and it checks availability first. The remove-ads button, when
 * setShowRemoveAdsButton allows it, calls purchaseItem with getRemoveAdsPurchaseId.
 * getBillingManager returns null until onCreate has run.
 */
package com.zentenia.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zentenia.ui.BaseActivity;

import java.util.List;

/**
 * A screen that sells items through the store: a remove-ads button, and the store's answers
 * handed to onItemPurchased with a toast.
 */
public abstract class BillingActivity extends BaseActivity implements BillingProvider {

	private BillingManager billingManager;
	/**
	 * Read only inside showRemoveAdsButton, so set it before that call; clearing it later does not
	 * hide a button already shown.
	 */
	private boolean showRemoveAdsButton = true;

	protected abstract void onItemPurchased(String itemId, boolean success);

	protected abstract String getItemPurchasedNotification(String itemId, boolean success);

	protected abstract String getBillingUnavailableNotification();

	protected abstract String getBString();

	protected abstract View getRemoveAdsButton();

	protected abstract String getRemoveAdsPurchaseId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingManager = new BillingManager(this, new BillingManager.Listener() {
			@Override
			public void onPurchaseResult(String itemId, boolean success) {
				// The toast comes before onItemPurchased and is skipped when the notification text
				// is null.
				showNotification(getItemPurchasedNotification(itemId, success));
				onItemPurchased(itemId, success);
			}

			@Override
			public void onRestoreFinished(List<String> restored) {
				onPurchasesRestored();
			}
		});
	}

	@Override
	public BillingManager getBillingManager() {
		return billingManager;
	}

	/** Called when the store has restored the purchases it knows. */
	protected void onPurchasesRestored() {
	}

	/** Asks the store to sell the item; its answer goes to onItemPurchased. */
	protected void purchaseItem(String itemId) {
		// Without a usable store the user sees the unavailable text and no purchase is started.
		if (!billingManager.isAvailable()) {
			showNotification(getBillingUnavailableNotification());
			return;
		}
		billingManager.purchase(itemId);
	}

	private void showNotification(String notification) {
		if (notification != null) {
			Toast.makeText(this, notification, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static: it needs only a Context, not a created BillingActivity or its manager.
	 */
	public static boolean isItemPurchased(Context context, String itemId) {
		return BillingManager.isPurchased(context, itemId);
	}

	public void setShowRemoveAdsButton(boolean show) {
		showRemoveAdsButton = show;
	}

	public void showRemoveAdsButton() {
		View button = getRemoveAdsButton();
		// Either a cleared flag or a missing button leaves the view untouched; each call sets the
		// click listener anew.
		if (showRemoveAdsButton && button != null) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchaseItem(getRemoveAdsPurchaseId());
				}
			});
		}
	}

	public void hideRemoveAdsButton() {
		View button = getRemoveAdsButton();
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}
}

/*
 * Splash base that shows the first splash picture and asks the billing manager to restore
 * purchases. When onPurchasesRestored arrives, it runs the finish hook and then hands over to the
 * main screen.
 */
package com.zentenia.ui;

import android.os.Bundle;

import com.zentenia.billing.BillingActivity;

/**
 * The splash screen: shows the splash picture, restores the purchases from the store, then calls
 * onRestoreFinished and startMainActivity.
 */
public abstract class BaseSplashActivity extends BillingActivity {

	protected abstract void startMainActivity();

	protected abstract void onRestoreFinished();

	protected abstract int getSplashId();

	protected abstract int[] getSplashResources();

	protected abstract int getSplashAppOfTheDay();

	protected abstract int getLayoutResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only element 0 is used; an empty array throws ArrayIndexOutOfBoundsException.
		findViewById(getSplashId()).setBackgroundResource(getSplashResources()[0]);
		getBillingManager().restorePurchases();
	}

	@Override
	protected void onPurchasesRestored() {
		// Subclasses can count on this order: onRestoreFinished always runs before
		// startMainActivity.
		onRestoreFinished();
		startMainActivity();
	}

	@Override
	protected String getBillingUnavailableNotification() {
		return null;
	}

	@Override
	protected String getBString() {
		return "";
	}
}

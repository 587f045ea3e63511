/*
 * Base screen that picks its layout once, at creation, from the current orientation, and wraps
 * each started period in a Flurry session keyed by getFlurryKey.
 */
package com.zentenia.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

/**
 * A screen that sets its content view from the portrait or landscape layout and keeps an
 * analytics session while it is started.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract int getRootLayout();

	protected abstract int getPortraitLayout();

	protected abstract int getLandscapeLayout();

	protected abstract String getFlurryKey();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any orientation other than landscape, including square or undefined, falls back to the
		// portrait layout.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(landscape ? getLandscapeLayout() : getPortraitLayout());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each onStart opens exactly one session and the
		// matching onStop closes it.
		FlurryAgent.onStartSession(this, getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** A full build's package name contains "full". */
	protected boolean isFullVersion() {
		return getPackageName().contains("full");
	}
}

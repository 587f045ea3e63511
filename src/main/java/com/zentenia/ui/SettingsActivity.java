/*
 * Builds a preference screen from R.xml.settings; PreferenceActivity stores each choice in the
 * default shared preferences.
 */
package com.zentenia.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalrolix.R;

/**
 * The picture size and whether originals are kept, which AppSettings reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}

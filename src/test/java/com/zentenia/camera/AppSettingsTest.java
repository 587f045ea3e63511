/*
 * Opens the real SettingsActivity and checks that AppSettings reads what the screen edits:
 * defaults of 1600 by 1200 with originals kept, then 800 by 600 without originals after choosing
 * the first size and clicking the checkbox row.
 */
package com.zentenia.camera;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.zentenia.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	@SuppressWarnings("deprecation")
	public void settingsScreenChangesTheSaveSizeAndKeepingOriginals() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(1600, AppSettings.getWidth(settings));
		assertEquals(1200, AppSettings.getHeight(settings));
		assertTrue(AppSettings.isSaveOriginal(settings));

		ListPreference size = (ListPreference) settings.findPreference(AppSettings.PICTURE_SIZE);
		size.setValue(size.getEntryValues()[0].toString());
		CheckBoxPreference keep = (CheckBoxPreference) settings.findPreference(AppSettings.KEEP_ORIGINALS);
		// List row 1 is taken to be the keep-originals checkbox; clicking it toggles the box and
		// its stored value.
		settings.getListView().performItemClick(null, 1, 1);
		assertFalse(keep.isChecked());

		assertEquals(800, AppSettings.getWidth(settings));
		assertEquals(600, AppSettings.getHeight(settings));
		assertFalse(AppSettings.isSaveOriginal(settings));
	}
}

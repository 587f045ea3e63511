/*
 * Checks the preset chooser end to end: the app's preset.json decides how many buttons appear,
 * tapping one launches ApplyPresetActivity, and its output file is compared with what it shows. A
 * shadow of AssetsAdapter swaps in broken JSON to check that bad presets get no button and end up
 * in the error log. The sample input is written first with TestPhotos so there is a photo to
 * render.
 */
package com.jalrolix.lomotest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalrolix.R;
import com.jalrolix.TestPhotos;
import com.smsbackupandroid.lib.AssetsAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePresetActivityTest {

	/** Serves ChoosePresetActivity a preset.json of the test's own. */
	@Implements(AssetsAdapter.class)
	public static class ShadowAssetsAdapter {
		/**
		 * Static so a test can set it before the activity is built; every asset name gets the same
		 * text, which is null until a test sets it.
		 */
		static String json;

		@Implementation
		public static String getAsset(Context ctx, String name) {
			return json;
		}
	}

	/**
	 * setup runs the activity through create and resume, so the buttons exist when it returns.
	 */
	private static ChoosePresetActivity choose() {
		return Robolectric.buildActivity(ChoosePresetActivity.class).setup().get();
	}

	/** Taps the preset's button and runs the ApplyPresetActivity it starts; returns the output's centre pixel. */
	private static int tapAndApply(ChoosePresetActivity activity, String name) {
		// Every child of the container is cast to Button; when two presets share the name, both
		// are clicked and only the first started intent is used.
		ViewGroup container = activity.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			Button button = (Button) container.getChildAt(i);
			if (button.getText().toString().equals(name)) {
				button.performClick();
			}
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Built directly from the recorded intent, since Robolectric does not launch it.
		ApplyPresetActivity apply = Robolectric.buildActivity(ApplyPresetActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) apply.findViewById(R.id.modified)).getDrawable()).getBitmap();
		// The path comes from a string resource; matching widths ties the written file to the
		// shown result without comparing pixels.
		Bitmap written = BitmapFactory.decodeFile(activity.getString(R.string.sampleOut));
		assertNotNull(written);
		assertEquals(shown.getWidth(), written.getWidth());
		// (40, 15) is horizontally centred in the red top half of the 80 by 60 sample.
		return written.getPixel(40, 15);
	}

	@Test
	public void listsEachPresetAndRendersTheTappedOneToTheSampleOutput() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestPhotos.redOverBlue(new File(context.getString(R.string.sampleImage)));
		ChoosePresetActivity activity = choose();
		// The expected count is read through the same asset call, so the test follows whatever
		// preset.json holds.
		int presets = new JSONArray(AssetsAdapter.getAsset(context, "preset.json")).length();
		assertEquals(presets, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());

		int noir = tapAndApply(activity, "Noir");
		// Noir is only checked for being gray: green and blue each within 3 of red.
		assertEquals(Color.red(noir), Color.green(noir), 3);
		assertEquals(Color.red(noir), Color.blue(noir), 3);

		float[] hsv = new float[3];
		Color.colorToHSV(tapAndApply(activity, "Sepia"), hsv);
		// Sepia is checked by hue near 35 degrees (±4) and saturation near 0.4 (±0.05), not by
		// exact colour.
		assertEquals(35, hsv[0], 4);
		assertEquals(0.4, hsv[1], 0.05);
	}

	@Test
	@Config(shadows = ShadowAssetsAdapter.class, instrumentedPackages = "com.smsbackupandroid.lib")
	public void aBrokenPresetShowsNoButtonAndLogsTheError() throws Exception {
		// Deleted before each case so the check sees only that case's log lines.
		File log = new File("/sdcard/logs_exception.log");
		String[] broken = {"[{\"name\":\"a\",\"filters\":[{\"type\":\"fish_eye\",\"params\":[]}]}]",
				"[{\"name\":\"b\"}]"};
		// Paired by index with broken: the fish_eye preset without params is expected to log a
		// NullPointerException, the preset without filters an error naming filters.
		String[] errors = {"NullPointerException", "filters"};
		for (int i = 0; i < broken.length; i++) {
			log.delete();
			ShadowAssetsAdapter.json = broken[i];
			ChoosePresetActivity activity = choose();
			assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains(errors[i]));
		}
	}
}

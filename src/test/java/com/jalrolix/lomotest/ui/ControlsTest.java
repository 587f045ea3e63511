/*
 * Exercises three small UI pieces without an activity: image cycling in SelectControl, arrow
 * visibility in GalleryItemSelectedListener, and PrefStore counters. Listeners are method
 * references that append to lists, so the order of the reports is checked as well as their values.
 */
package com.jalrolix.lomotest.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrolix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void selectControlStepsThroughItsImagesAndReportsTheIds() {
		SelectControl control = new SelectControl(context);
		List<Integer> reported = new ArrayList<Integer>();
		int[] images = {R.drawable.promo, R.drawable.insta_retro_dialog};
		// Starting at id 9 shows the second image first; each tap moves to the next image,
		// wrapping, and reports its id, so two taps report 7 then 9.
		control.init(reported::add, images, new int[] {7, 9}, 9);
		ImageButton button = (ImageButton) control.getChildAt(0);
		assertEquals(R.drawable.insta_retro_dialog, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(R.drawable.promo, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(List.of(7, 9), reported);
	}

	@Test
	public void galleryListenerHidesTheArrowAtEachEndAndReportsThePosition() {
		View left = new View(context), right = new View(context);
		List<Integer> selected = new ArrayList<Integer>();
		int[] images = {R.drawable.promo, R.drawable.insta_retro_dialog, R.drawable.promo};
		// Starts at position 0 of three items: the left arrow hides at 0, the right at 2, the
		// last, and nothing selected hides the left and reports -1.
		GalleryItemSelectedListener listener = new GalleryItemSelectedListener(left, right,
				new ImageView(context), new ImageView(context), new ImageAdapter(context, images),
				images, 0, selected::add);
		listener.onItemSelected(null, null, 0, 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		listener.onItemSelected(null, null, 2, 2);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		listener.onNothingSelected(null);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(List.of(0, 2, -1), selected);
	}

	@Test
	public void prefStoreCountersPersistSeparately() {
		// Robolectric clears preferences between tests, so the first read is 0.
		assertEquals(0, PrefStore.getNumberOfNewDisplays(context));
		PrefStore.setNumberOfNewDisplays(context, 3);
		PrefStore.setNumberOfOneManDisplays(context, 5);
		assertEquals(3, PrefStore.getNumberOfNewDisplays(context));
		assertEquals(5, PrefStore.getNumberOfOneManDisplays(context));
	}
}

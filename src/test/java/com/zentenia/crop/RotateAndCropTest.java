/*
 * Robolectric tests for the rotate-and-crop screen, which is started with an intent naming an
 * input photo, an output file and an aspect ratio. The crop helper writes a 400 by 300 test photo,
 * starts the activity with all three extras, clicks the given buttons in order and then Apply.
 * Each test then checks only the outcome: whether the activity finishes, its result code and Uri,
 * and the size and colours of the written JPEG. The drag test builds its own activity and reads
 * the frame from the TouchImageView instead of pressing Apply.
 */
package com.zentenia.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.jalrolix.R;
import com.jalrolix.RotateAndCropActivity;
import com.jalrolix.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RotateAndCropTest {

	/**
	 * All test files go to the Robolectric application's cache folder: in.jpg, drag.jpg and the
	 * output.
	 */
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
	/**
	 * Not final because one test points it at an unwritable path. JUnit makes a new instance for
	 * each test method, so that change does not carry into other tests.
	 */
	private File out = new File(dir, "cropped.jpg");

	/** A photo red above blue, cropped with the given ratio after the given buttons. */
	private RotateAndCropActivity crop(float ratio, int... buttons) throws Exception {
		File in = TestPhotos.write(new File(dir, "in.jpg"), 400, 300, Color.RED, Color.BLUE);
		Intent intent = new Intent().putExtra(RotateAndCropActivity.INPUT_FILE_NAME, in.getPath())
				.putExtra(RotateAndCropActivity.OUTPUT_FILE_NAME, out.getPath()).putExtra(RotateAndCropActivity.RATIO, ratio);
		// setup() takes the activity through create, start and resume, so the extras are read and
		// the views exist before any click.
		RotateAndCropActivity activity = Robolectric.buildActivity(RotateAndCropActivity.class, intent).setup().get();
		for (int button : buttons) {
			activity.findViewById(button).performClick();
		}
		activity.findViewById(R.id.btn_crop_apply).performClick();
		com.jalrolix.Start.settle();
		return activity;
	}

	@Test
	public void rotateThenApplyWritesTheTurnedSquare() throws Exception {
		RotateAndCropActivity activity = crop(1.0f, R.id.btn_crop_rotate);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
		Bitmap result = BitmapFactory.decodeFile(out.getPath());
		assertEquals(result.getWidth(), result.getHeight());
		// Sampling at a quarter and three quarters of the width stays clear of the red/blue
		// border, which after the turn runs down the middle. Red that was on top now lies on the
		// right, so the turn checked is a quarter turn clockwise. The > 200 threshold leaves room
		// for JPEG loss.
		assertTrue(Color.red(result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2)) > 200);
		assertTrue(Color.blue(result.getPixel(result.getWidth() / 4, result.getHeight() / 2)) > 200);
	}

	@Test
	public void aMirrorKeepsTheRatioAndButtonsAreIgnoredAfterApply() throws Exception {
		RotateAndCropActivity activity = crop(1.5f, R.id.btn_crop_mirror_v);
		Bitmap result = BitmapFactory.decodeFile(out.getPath());
		// A 1.5 ratio is kept to within 0.02, which allows for whole-pixel rounding of the output
		// size.
		assertEquals(1.5, result.getWidth() / (double) result.getHeight(), 0.02);
		assertTrue(Color.blue(result.getPixel(result.getWidth() / 2, 10)) > 200);
		assertTrue(Color.red(result.getPixel(result.getWidth() / 2, result.getHeight() - 10)) > 200);
		// FlurryAgent.events is a static list shared by every test, so only its growth across the
		// second clicks is compared, not its size.
		int events = FlurryAgent.events.size();
		activity.findViewById(R.id.btn_crop_rotate).performClick();
		activity.findViewById(R.id.btn_crop_apply).performClick();
		assertEquals(events, FlurryAgent.events.size());
	}

	@Test
	public void aCropThatCannotBeWrittenIsCancelled() throws Exception {
		// The folder no-such-folder does not exist under the cache folder, so writing the crop has
		// to fail.
		out = new File(dir, "no-such-folder/cropped.jpg");
		RotateAndCropActivity activity = crop(1.0f);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aMissingExtraIsLoggedAndTheScreenStays() {
		// Only the ratio is given, with no input or output file name.
		RotateAndCropActivity activity = Robolectric.buildActivity(RotateAndCropActivity.class,
				new Intent().putExtra(RotateAndCropActivity.RATIO, 1f)).setup().get();
		// ShadowLog keeps every Log call, so the message can be looked up by the activity's tag.
		assertTrue(ShadowLog.getLogsForTag("RotateAndCropActivity").stream().anyMatch(l -> l.msg.equals("empty intent params")));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void draggingKeepsTheFrameInsideThePicture() throws Exception {
		File in = TestPhotos.write(new File(dir, "drag.jpg"), 400, 300, Color.RED, Color.BLUE);
		RotateAndCropActivity activity = Robolectric.buildActivity(RotateAndCropActivity.class, new Intent()
				.putExtra(RotateAndCropActivity.INPUT_FILE_NAME, in.getPath())
				.putExtra(RotateAndCropActivity.OUTPUT_FILE_NAME, out.getPath())
				.putExtra(RotateAndCropActivity.RATIO, 1f)).setup().get();
		TouchImageView image = activity.findViewById(R.id.image);
		RectF centred = image.getFramedArea();
		// The frame is read as fractions of the picture. For a 400 by 300 picture and ratio 1, the
		// square is 300 wide, or 0.75 of the width. Centred, it starts at 50 / 400 = 0.125 and
		// ends at 0.875.
		assertEquals(0.125, centred.left, 0.01);
		assertEquals(0.875, centred.right, 0.01);
		long now = SystemClock.uptimeMillis();
		// The move goes 1900 pixels right and down from the touch-down point, far past the view.
		// The frame ends up clamped at the top-left corner (left 0, top 0) and keeps its 0.75
		// width, so right is 0.75.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 2000, 2000, 0));
		RectF moved = image.getFramedArea();
		assertEquals(0, moved.left, 0.001);
		assertEquals(0, moved.top, 0.001);
		assertEquals(0.75, moved.right, 0.01);
	}
}

/*
 * Runs ImageProcessing on real presets parsed from the app's preset.json and waits for its
 * callbacks, checking their order, the thread they arrive on and the output file.
 * RecordingCallback writes into a static list that run swaps in before each job, so only one job
 * can be recorded at a time. Test photos go into the app's files directory.
 */
package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.jalrolix.TestPhotos;
import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

	private Presets presets;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Parsed before each test, so preset objects are not shared between tests.
		presets = new PresetParser(FilterFactory.getInstance())
				.parse(Utils.getStringAsset(RuntimeEnvironment.getApplication(), "preset.json"));
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	/**
	 * Camera presets are searched before processing presets; a name in neither fails the test with
	 * that name.
	 */
	private Preset named(String name) {
		for (Preset[] group : new Preset[][] {presets.getCameraPresets(), presets.getProcessingPresets()}) {
			for (Preset p : group) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
		}
		throw new AssertionError(name);
	}

	/** Runs the processing and returns the callbacks heard, in order, each with whether it came on the main thread. */
	private static List<String> run(ImageProcessing processing, List<String> inputs, String output) throws Exception {
		List<String> heard = new ArrayList<String>();
		RecordingCallback.heard = heard;
		processing.processPictureAsync(inputs, output);
		// Polls up to 200 times, about four seconds of sleep, stopping once two callbacks arrive;
		// each idle runs callbacks posted to the main looper, so one heard off main was called
		// from the worker itself.
		for (int i = 0; i < 200 && heard.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard;
	}

	static class RecordingCallback implements ProcessingCallback {
		static List<String> heard;

		private void hear(String what) {
			// Main-thread calls are stored bare and others get " off main", so expecting exactly
			// "start" and "success ..." also proves both came on main.
			heard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}

		public void onStart() { hear("start"); }
		public void onSuccess(String file) { hear("success " + file); }
		public void onFail(Throwable error) { hear("fail " + error.getClass().getSimpleName()); }
		/**
		 * Bitmap callbacks are not recorded, so only start and the final outcome count toward the
		 * two awaited.
		 */
		public void onBitmapCreated(Bitmap bitmap) { }
		public void onBitmapCreated(Image2 image) { }
		public void onBitmapCreatedOpenCV() { }
	}

	@Test
	public void rendersTwoPhotosFromTheJsonOfThePresetsComposedSquare() throws Exception {
		String red = TestPhotos.write(new File(dir, "red.jpg"), 60, 60, Color.rgb(220, 60, 60), Color.rgb(220, 60, 60)).getPath();
		String blue = TestPhotos.write(new File(dir, "blue.jpg"), 60, 60, Color.rgb(30, 30, 120), Color.rgb(30, 30, 120)).getPath();
		Preset holga = named("Holga"), sepia = named("Sepia");
		// Holga and Sepia are written back to JSON as the two processing presets; with two inputs
		// at 160 by 120, the output is expected to be a 120-pixel square.
		String json = new Presets(new Preset[0], new Preset[] {holga, sepia}, null).convertToJSON();
		String out = new File(dir, "out2.jpg").getPath();
		ImageProcessing processing = new ImageProcessing(RuntimeEnvironment.getApplication(),
				holga, sepia, json, 160, 120, new RecordingCallback());
		assertEquals(List.of("start", "success " + out), run(processing, Arrays.asList(red, blue), out));
		Bitmap result = BitmapFactory.decodeFile(out);
		assertEquals(120, result.getWidth());
		assertEquals(120, result.getHeight());
		float[] top = new float[3], bottom = new float[3];
		// (60, 35) and (60, 85) lie in the upper and lower halves, one per photo; both must carry
		// the sepia hue near 35 degrees while their brightness differs, showing both inputs were
		// used.
		Color.colorToHSV(result.getPixel(60, 35), top);
		Color.colorToHSV(result.getPixel(60, 85), bottom);
		assertEquals(35, top[0], 5);
		assertEquals(35, bottom[0], 5);
		assertTrue(top[2] != bottom[2]);
	}

	@Test
	public void noPhotoEndsInFailAndWritesNothing() throws Exception {
		File out = new File(dir, "none.jpg");
		ImageProcessing processing = new ImageProcessing(RuntimeEnvironment.getApplication(),
				named("Lomo"), named("Vivid"), 160, 120, new RecordingCallback());
		// With no inputs the second callback is the failure, so the poll ends as soon as it
		// arrives; the constructor without presets JSON is used here.
		assertEquals(List.of("start", "fail FileNotFoundException"), run(processing, List.<String>of(), out.getPath()));
		assertFalse(out.exists());
	}
}

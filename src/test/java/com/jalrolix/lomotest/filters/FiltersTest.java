/*
 * Builds a one-filter preset JSON for each filter type, parses them all as one array with
 * PresetParser, and applies each to a small synthetic Image whose expected pixels are easy to
 * reason about. Image holds packed ARGB ints row by row, indexed y * w + x, which the assertions
 * use directly. apply changes the image in place and returns the same object.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;
import com.jalrolix.lomotest.PresetParser;
import com.jalrolix.lomotest.core.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String preset(String name, String type, String... params) {
		// Params come as name/value pairs, so ("blur", "blur", "radius", "3") gives
		// {"name":"blur","filters":[{"type":"blur","params":[{"name":"radius","value":"3"}]}]};
		// every value is a quoted string, and an odd count of params throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder json = new StringBuilder("{\"name\":\"" + name + "\",\"filters\":[{\"type\":\"" + type + "\",\"params\":[");
		for (int i = 0; i < params.length; i += 2) {
			json.append(i > 0 ? "," : "").append("{\"name\":\"" + params[i] + "\",\"value\":\"" + params[i + 1] + "\"}");
		}
		return json.append("]}]}").toString();
	}

	private Map<String, Preset> parse(String... presets) throws Exception {
		Map<String, Preset> byName = new HashMap<String, Preset>();
		// Keyed by name, so a later preset with the same name replaces an earlier one.
		for (Preset p : new PresetParser(FilterFactory.getInstance()).parse("[" + String.join(",", presets) + "]")) {
			byName.put(p.getName(), p);
		}
		return byName;
	}

	private static Image solid(int w, int h, int color) {
		int[] data = new int[w * h];
		Arrays.fill(data, color);
		return new Image(data, w, h);
	}

	/** Left half a, right half b. */
	private static Image halves(int w, int h, int a, int b) {
		Image image = solid(w, h, a);
		for (int y = 0; y < h; y++) {
			// Fills columns w / 2 to w - 1 of each row: for w 20, columns 10 to 19 take b and 0 to
			// 9 keep a.
			Arrays.fill(image.data, y * w + w / 2, y * w + w, b);
		}
		return image;
	}

	private Image apply(Preset preset, Image image) {
		preset.processImage(image, context, false, null);
		return image;
	}

	@Test
	public void eachFilterChangesThePictureAsItsNameSays() throws Exception {
		Map<String, Preset> p = parse(preset("gray", "gray"),
				preset("vignette", "vignette", "strength", "0.8"),
				preset("curves", "curves", "rgb", "0:0 128:200 255:255", "blue", "0:255 255:0"),
				preset("blur", "blur", "radius", "3"),
				preset("sharp", "sharp", "amount", "1"),
				preset("blend", "blend", "texture", "paper.png", "mode", "multiply"),
				preset("hsv", "hsv", "hue", "120"),
				preset("colorize", "colorize", "hue", "240", "saturation", "1"),
				preset("text", "text_overlay", "text", "88", "color", "#FFFFFFFF", "size", "0.3"),
				preset("tilt", "tilt_shift", "center", "0.5", "band", "0.2", "radius", "3"),
				preset("fish", "fish_eye", "strength", "0.5"),
				preset("multi", "multi_pictures", "pictures_count", "3", "compose_type", "horizontal"));

		int gray = apply(p.get("gray"), solid(4, 4, Color.rgb(200, 100, 50))).data[0];
		assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));

		Image vignette = apply(p.get("vignette"), solid(41, 41, Color.rgb(200, 200, 200)));
		// In 41 by 41 the centre (20, 20) is index 20 * 41 + 20 and must stay 200, while the
		// corner drops to about 40, which is 200 * (1 - 0.8).
		assertEquals(200, Color.red(vignette.data[20 * 41 + 20]));
		assertEquals(40, Color.red(vignette.data[0]), 1);

		int curved = apply(p.get("curves"), solid(2, 2, Color.rgb(128, 128, 0))).data[0];
		// Red and green pass the rgb curve, which maps 128 to 200; blue 0 passes the inverted blue
		// curve to 255.
		assertEquals(Color.rgb(200, 200, 255), curved);

		Image blur = apply(p.get("blur"), halves(20, 4, Color.BLACK, Color.WHITE));
		int edge = Color.red(blur.data[10]);
		// The edge lies between columns 9 and 10; with radius 3, column 10 must be mixed, column 7
		// already lightened and column 6 still black.
		assertTrue(edge > 0 && edge < 255 && Color.red(blur.data[7]) > 0 && Color.red(blur.data[6]) == 0);

		Image sharp = apply(p.get("sharp"), halves(20, 4, Color.rgb(100, 100, 100), Color.rgb(200, 200, 200)));
		// Sharpening must overshoot on both sides of the edge: column 9 below 100 and column 10
		// above 200.
		assertTrue(Color.red(sharp.data[9]) < 100 && Color.red(sharp.data[10]) > 200);

		// The sample is the centre (8, 6) of the 16 by 12 image; on white, multiply leaves the
		// texture's own colour there.
		int blended = apply(p.get("blend"), solid(16, 12, Color.WHITE)).data[6 * 16 + 8];
		assertEquals(0xE6, Color.red(blended), 3);
		assertEquals(0xA3, Color.blue(blended), 3);

		// Hue 120 turns pure red into pure green, and colorize at hue 240 keeps the value 128 and
		// gives blue.
		assertEquals(Color.GREEN, apply(p.get("hsv"), solid(2, 2, Color.RED)).data[0]);
		assertEquals(Color.rgb(0, 0, 128), apply(p.get("colorize"), solid(2, 2, Color.rgb(128, 0, 0))).data[0]);

		Image text = apply(p.get("text"), solid(60, 40, Color.BLACK));
		assertEquals(Color.BLACK, text.data[0]);
		// The corner stays black while some pixel is brighter than half, so text is drawn without
		// covering the image.
		assertTrue(Arrays.stream(text.data).anyMatch(c -> Color.red(c) > 128));

		Image tilt = apply(p.get("tilt"), halves(20, 40, Color.BLACK, Color.WHITE));
		// Row 20 of 40 sits at center 0.5 and stays sharp at black column 9, while row 0, outside
		// the band, is blurred so column 9 picks up white.
		assertEquals(Color.BLACK, tilt.data[20 * 20 + 9]);
		assertTrue(Color.red(tilt.data[9]) > 0);

		// A white vertical line at column 30; after the fish eye the centre row must be black at
		// 30 and bright at 34, the line pushed away from centre column 20.
		Image fish = solid(41, 41, Color.BLACK);
		for (int y = 0; y < 41; y++) {
			fish.data[y * 41 + 30] = Color.WHITE;
		}
		apply(p.get("fish"), fish);
		assertEquals(Color.BLACK, fish.data[20 * 41 + 30]);
		assertTrue(Color.red(fish.data[20 * 41 + 34]) > 128);

		Preset multi = p.get("multi");
		// pictures_count and compose_type are read into getPicturesCount and isVertical; three
		// cells across 30 columns give white at x 10 and 20 and black at 15 inside a cell.
		assertEquals(3, multi.getPicturesCount());
		assertFalse(multi.isVertical());
		Image composed = apply(multi, solid(30, 10, Color.BLACK));
		assertEquals(Color.WHITE, composed.data[5 * 30 + 10]);
		assertEquals(Color.WHITE, composed.data[5 * 30 + 20]);
		assertEquals(Color.BLACK, composed.data[5 * 30 + 15]);
	}
}

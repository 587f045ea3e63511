/*
 * Parses preset JSON twice, once with the lomotest PresetParser into Preset objects and once as a
 * raw JSONArray to read each entry's camera flag. The two are paired by index, so the library
 * parser must return one Preset per array entry, in the same order.
 */
package com.zentenia.core;

import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads preset.json into camera presets (those with "camera": true) and processing presets, in
 * file order.
 */
public class PresetParser {

	private final FilterFactory filterFactory;

	public PresetParser(FilterFactory filterFactory) {
		this.filterFactory = filterFactory;
	}

	public Presets parse(String json) throws Exception {
		Preset[] all = new com.jalrolix.lomotest.PresetParser(filterFactory).parse(json);
		JSONArray array = new JSONArray(json);
		List<Preset> cameras = new ArrayList<Preset>();
		List<Preset> processing = new ArrayList<Preset>();
		for (int i = 0; i < all.length; i++) {
			(array.getJSONObject(i).optBoolean("camera") ? cameras : processing).add(all[i]);
		}
		return new Presets(processing.toArray(new Preset[0]), cameras.toArray(new Preset[0]), json);
	}
}

/*
 * Holds the two preset arrays split by PresetParser and rebuilds a JSON array from them; the
 * arrays are stored as given and returned as they are.
 */
package com.zentenia.core;

import com.jalrolix.lomotest.Preset;

/**
 * The camera presets and the processing presets of preset.json.
 */
public class Presets {

	private final Preset[] processingPresets;
	private final Preset[] cameraPresets;

	/** json, the text the presets were parsed from, is not kept: convertToJSON writes them anew. */
	public Presets(Preset[] processingPresets, Preset[] cameraPresets, String json) {
		this.processingPresets = processingPresets;
		this.cameraPresets = cameraPresets;
	}

	public Preset[] getCameraPresets() {
		return cameraPresets;
	}

	public Preset[] getProcessingPresets() {
		return processingPresets;
	}

	/** The camera presets, then the processing presets, as PresetParser reads them. */
	public String convertToJSON() {
		StringBuilder out = new StringBuilder("[");
		for (Preset[] presets : new Preset[][] {cameraPresets, processingPresets}) {
			for (Preset preset : presets) {
				// A comma goes before every entry but the first, which is detected by the builder
				// holding more than the opening bracket; two presets a and b give [a,b].
				out.append(out.length() > 1 ? "," : "").append(preset.convertToJSON());
			}
		}
		return out.append("]").toString();
	}
}

/*
 * Lists every preset from the preset.json asset as a full-width button, and tapping one launches
 * ApplyPresetActivity with a sample image and output file named in string resources. Parsing uses
 * a factory that this class builds and fills once in its static initializer, so only the nine type
 * names registered there can appear in the JSON. An unknown type makes the parser throw, presets_
 * stays unset and no buttons are added. Setup and parse errors are printed and logged to the error
 * file rather than thrown.
 */
package com.jalrolix.lomotest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.R;
import com.jalrolix.lomotest.filters.BlendFilter;
import com.jalrolix.lomotest.filters.BlurFilter;
import com.jalrolix.lomotest.filters.ColorizeHsvFilter;
import com.jalrolix.lomotest.filters.CurveFilter;
import com.jalrolix.lomotest.filters.GrayFilter;
import com.jalrolix.lomotest.filters.HsvFilter;
import com.jalrolix.lomotest.filters.SharpFilter;
import com.jalrolix.lomotest.filters.TextOverlayFilter;
import com.jalrolix.lomotest.filters.VignetteFilter;
import com.smsbackupandroid.lib.AssetsAdapter;

import java.io.File;

public class ChoosePresetActivity extends Activity {
  /**
   * Filled by onCreate in JSON order; stays null if parsing throws.
   */
  Preset[] presets_;
  private static final String VIGNETTE_FILTER = "vignette";
  private static final String CURVES_FILTER = "curves";
  private static final String BLUR_FILTER = "blur";
  private static final String SHARP_FILTER = "sharp";
  private static final String GRAY_FILTER = "gray";
  private static final String BLEND_FILTER = "blend";
  private static final String HSV_FILTER = "hsv";
  private static final String COLORIZE_FILTER = "colorize";
  private static final String TEXT_OVERLAY_FILTER = "text_overlay";

  /**
   * This registry holds nine types, fewer than FilterFactory.getInstance(), which also has
   * tilt_shift, fish_eye and multi_pictures.
   */
  private static FilterFactory filterFactory_;

  static {
    // Runs once when the class loads, so every instance of the activity shares this registry; a
    // Throwable here is logged and not rethrown.
    try {
      filterFactory_ = new FilterFactory();
      filterFactory_.registerFilter(VIGNETTE_FILTER, VignetteFilter.class);
      filterFactory_.registerFilter(CURVES_FILTER, CurveFilter.class);
      filterFactory_.registerFilter(BLUR_FILTER, BlurFilter.class);
      filterFactory_.registerFilter(SHARP_FILTER, SharpFilter.class);
      filterFactory_.registerFilter(BLEND_FILTER, BlendFilter.class);
      filterFactory_.registerFilter(GRAY_FILTER, GrayFilter.class);
      filterFactory_.registerFilter(HSV_FILTER, HsvFilter.class);
      filterFactory_.registerFilter(COLORIZE_FILTER, ColorizeHsvFilter.class);
      filterFactory_.registerFilter(TEXT_OVERLAY_FILTER,
          TextOverlayFilter.class);
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorFileLogger.LogError(e);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);

      // The asset must be a JSON array of presets, the shape PresetParser.parse expects.
      String json = AssetsAdapter.getAsset(this, "preset.json");
      PresetParser parser = new PresetParser(filterFactory_);
      presets_ = parser.parse(json);

      ViewGroup layout = (ViewGroup) findViewById(R.id.container);

      // Both paths are the same for every button, so each preset run writes over the same output
      // file.
      final File sampleImage = new File(getString(R.string.sampleImage));
      final File outFile = new File(getString(R.string.sampleOut));
      // Buttons follow array order; zIndex plays no part here.
      for (final Preset preset : presets_) {
        Button button = new Button(this);
        button.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(preset.getName());
        // The listener captures this iteration's final preset together with the shared sample and
        // output files.
        button.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Intent intent = ApplyPresetActivity.getIntent(
                ChoosePresetActivity.this, sampleImage, outFile, preset);
            startActivity(intent);
          }
        });
        layout.addView(button);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorFileLogger.LogError(e);
    }
  }
}

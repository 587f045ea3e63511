/*
 * Maps filter type names to Filter subclasses and creates a new instance by reflection on each
 * request, so presets never share filter objects. A shared instance from getInstance is filled
 * with twelve types in the static initializer. Other code can build its own factory and register a
 * different set, as ChoosePresetActivity does.
 */
package com.jalrolix.lomotest;

import com.jalrolix.lomotest.filters.BlendFilter;
import com.jalrolix.lomotest.filters.BlurFilter;
import com.jalrolix.lomotest.filters.ColorizeHsvFilter;
import com.jalrolix.lomotest.filters.CurveFilter;
import com.jalrolix.lomotest.filters.FishEyeFilter;
import com.jalrolix.lomotest.filters.GrayFilter;
import com.jalrolix.lomotest.filters.HsvFilter;
import com.jalrolix.lomotest.filters.MultiPicturesFilter;
import com.jalrolix.lomotest.filters.SharpFilter;
import com.jalrolix.lomotest.filters.TextOverlayFilter;
import com.jalrolix.lomotest.filters.TiltShiftFilter;
import com.jalrolix.lomotest.filters.VignetteFilter;

import java.util.HashMap;
import java.util.Map;

public class FilterFactory {

  /**
   * Assigned before the try block, so getInstance returns a factory even if a registration throws.
   */
  private static final FilterFactory filterFactory_;
  private static final String VIGNETTE_FILTER = "vignette";
  private static final String CURVES_FILTER = "curves";
  private static final String BLUR_FILTER = "blur";
  private static final String SHARP_FILTER = "sharp";
  private static final String GRAY_FILTER = "gray";
  private static final String BLEND_FILTER = "blend";
  private static final String HSV_FILTER = "hsv";
  private static final String COLORIZE_FILTER = "colorize";
  private static final String TEXT_OVERLAY_FILTER = "text_overlay";
  private static final String TILT_SHIFT_FILTER = "tilt_shift";
  private static final String FISH_EYE_FILTER = "fish_eye";
  private static final String MULTI_PICTURES_FILTER = "multi_pictures";

  /**
   * Keys are the type strings of preset.json; registering an existing key replaces its class.
   */
  private Map<String, Class> filters_ = new HashMap<String, Class>();

  public static FilterFactory getInstance() {
    return filterFactory_;
  }

  /**
   * getFilter("blur") returns a new BlurFilter. The class needs a public no-argument constructor,
   * and reflection failures propagate; an unknown type gets null from the map, so the chained call
   * throws NullPointerException, and a registered non-Filter class fails the cast.
   */
  public Filter getFilter(String type) throws Exception {
    return (Filter) filters_.get(type)
                            .getConstructor()
                            .newInstance();
  }

  public void registerFilter(String type, Class filterClass) {
    filters_.put(type, filterClass);
  }

  static {
    filterFactory_ = new FilterFactory();
    try {
      filterFactory_.registerFilter(VIGNETTE_FILTER, VignetteFilter.class);
      filterFactory_.registerFilter(CURVES_FILTER, CurveFilter.class);
      filterFactory_.registerFilter(BLUR_FILTER, BlurFilter.class);
      filterFactory_.registerFilter(SHARP_FILTER, SharpFilter.class);
      filterFactory_.registerFilter(BLEND_FILTER, BlendFilter.class);
      filterFactory_.registerFilter(GRAY_FILTER, GrayFilter.class);
      filterFactory_.registerFilter(HSV_FILTER, HsvFilter.class);
      filterFactory_.registerFilter(COLORIZE_FILTER, ColorizeHsvFilter.class);
      filterFactory_.registerFilter(TEXT_OVERLAY_FILTER, TextOverlayFilter.class);
      filterFactory_.registerFilter(TILT_SHIFT_FILTER, TiltShiftFilter.class);
      filterFactory_.registerFilter(FISH_EYE_FILTER, FishEyeFilter.class);
      filterFactory_.registerFilter(MULTI_PICTURES_FILTER, MultiPicturesFilter.class);
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorFileLogger.LogError(e);
    }
  }

}
